/*
 * Describes the region table to a content provider and maps a row into a Region. buildRegionUri
 * appends the _ID column name and an id to CONTENT_URI. buildRegionFromCursor reads the current
 * row at RegionQuery positions.
 */
package com.ei.android.domain;

import android.database.Cursor;
import android.net.Uri;

import com.ei.android.provider.EIContract;
import com.ei.android.provider.RegionColumns;
import com.ei.android.provider.RegionQuery;

public class Region implements EIContract {

  /**
   * Ascending by region id.
   */
  public static final String DEFAULT_SORT = RegionColumns.REGION_ID.getName() + " ASC";

  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("REGION")
      .build();

  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ei.region";

  public static Uri getContentUri() {
    return CONTENT_URI;
  }

  public static String getContentType() {
    return CONTENT_TYPE;
  }

  public static String getDefaultSort() {
    return DEFAULT_SORT;
  }

  /**
   * The filter segment is the _ID column name rather than REGION_ID, giving CONTENT_URI/<_ID
   * name>/<id>.
   */
  public static Uri buildRegionUri(String id) {

    return CONTENT_URI.buildUpon().appendPath(RegionColumns._ID.getName()).appendPath(id).build();
  }

  public static Uri buildRegionsUri() {
    return CONTENT_URI;
  }

  /**
   * The cursor must be on a valid row; the stream id comes from the STREAM_ID_R position. The
   * three numeric values are read with getInt and widened into long fields.
   */
  public static Region buildRegionFromCursor(Cursor cursor) {
    Region region = new Region();
    region.setRegionId(cursor.getInt(RegionQuery.REGION_ID));
    region.setRegionName(cursor.getString(RegionQuery.REGION_NAME));
    region.setStreamId(cursor.getInt(RegionQuery.STREAM_ID_R));
    region.setUniqueId(cursor.getInt(RegionQuery.UNIQUE_ID));
    return region;
  }

  private long regionId;
  private String regionName;
  private long streamId;
  private long uniqueId;

  public Region() {
    super();
  }

  public long getRegionId() {
    return regionId;
  }

  public void setRegionId(long regionId) {
    this.regionId = regionId;
  }

  public String getRegionName() {
    return regionName;
  }

  public void setRegionName(String regionName) {
    this.regionName = regionName;
  }

  public long getStreamId() {
    return streamId;
  }

  public void setStreamId(long streamId) {
    this.streamId = streamId;
  }

  public long getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(long uniqueId) {
    this.uniqueId = uniqueId;
  }

}
