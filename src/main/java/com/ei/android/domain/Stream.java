/*
 * Describes the stream table to a content provider and maps a row into a Stream. Builders extend
 * CONTENT_URI with either the _ID column name and an id, or the fixed segment ALL.
 * buildStreamFromCursor reads fixed column positions, so it depends on the projection order of the
 * query.
 */
package com.ei.android.domain;

import android.database.Cursor;
import android.net.Uri;

import com.ei.android.provider.EIContract;
import com.ei.android.provider.StreamColumns;

public class Stream implements EIContract {

  /**
   * Ordered by the shows column, smallest first.
   */
  public static final String DEFAULT_SORT = StreamColumns.STREAM_SHOWS.getName() + " ASC";

  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("STREAM")
      .build();

  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ei.stream";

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
   * Produces CONTENT_URI/<_ID column name>/<id>.
   */
  public static Uri buildStreamUri(String id) {

    return CONTENT_URI.buildUpon().appendPath(StreamColumns._ID.getName()).appendPath(id).build();
  }

  public static Uri buildStreamsUri() {
    return CONTENT_URI;
  }

  /**
   * Adds the literal segment ALL with no id, a shape distinct from the column-name segments used
   * elsewhere.
   */
  public static Uri buildAllStreamsUri() {
    return CONTENT_URI.buildUpon().appendPath("ALL").build();
  }

  /**
   * Reads positions 1 to 5 of the current row and never 0: id, name, access, request flag and
   * shows, in that order. The id is read with getInt and widened into the long field.
   */
  public static Stream buildStreamFromCursor(Cursor cursor) {
    Stream stream = new Stream();
    stream.setStreamId(cursor.getInt(1));
    stream.setStreamName(cursor.getString(2));
    stream.setHasAccess(cursor.getInt(3));
    stream.setIsRequestSent(cursor.getInt(4));
    stream.setShows(cursor.getInt(5));
    return stream;
  }

  private long streamId;
  private String streamName;
  private int hasAccess;
  private int isRequestSent;
  private int shows;

  public Stream() {
    super();
  }

  public long getStreamId() {
    return streamId;
  }

  public void setStreamId(long streamId) {
    this.streamId = streamId;
  }

  public String getStreamName() {
    return streamName;
  }

  public void setStreamName(String streamName) {
    this.streamName = streamName;
  }

  public int getHasAccess() {
    return hasAccess;
  }

  public void setHasAccess(int hasAccess) {
    this.hasAccess = hasAccess;
  }

  public int getIsRequestSent() {
    return isRequestSent;
  }

  public void setIsRequestSent(int isRequestSent) {
    this.isRequestSent = isRequestSent;
  }

  public int getShows() {
    return shows;
  }

  public void setShows(int shows) {
    this.shows = shows;
  }

}
