/*
 * Describes the publication table to a content provider and maps a row into a Publication.
 * Builders extend CONTENT_URI with a column-name segment, optionally followed by an id or search
 * query. buildPublicationFromCursor reads fixed column positions rather than named constants, so
 * it depends on the exact projection order of the query that produced the cursor.
 */
package com.ei.android.domain;

import android.database.Cursor;
import android.net.Uri;

import com.ei.android.provider.EIContract;
import com.ei.android.provider.PublicationColumns;

public class Publication implements EIContract {

  /**
   * Ascending by publication id.
   */
  public static final String DEFAULT_SORT = PublicationColumns.PUBLICATION_ID.getName() + " ASC";

  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("PUBLICATION")
      .build();

  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ei.publication";

  public static Uri getContentUri() {
    return CONTENT_URI;
  }

  public static String getContentType() {
    return CONTENT_TYPE;
  }

  public static String getDefaultSort() {
    return DEFAULT_SORT;
  }

  public static Uri buildPublicationUri(String pubId) {

    return CONTENT_URI.buildUpon().appendPath(PublicationColumns.PUBLICATION_ID.getName()).appendPath(pubId).build();
  }

  public static Uri buildPublicationsUri() {
    return CONTENT_URI;
  }

  /**
   * Adds the access column name as a single segment with no value after it.
   */
  public static Uri buildHasAccessPublicationUri() {
    return CONTENT_URI.buildUpon().appendPath(PublicationColumns.HAS_ACCESS.getName()).build();
  }

  /**
   * The query is percent-encoded as a path segment. getSearchQuery reads index 2, the query when
   * the base URI has no path, and throws IndexOutOfBoundsException on shorter URIs.
   */
  public static Uri buildSearchUri(String query) {
    return CONTENT_URI.buildUpon().appendPath("search").appendPath(query).build();
  }

  public static String getSearchQuery(Uri uri) {
    return uri.getPathSegments().get(2);
  }

  /**
   * Reads positions 1 to 7 of the current row and never 0. The projection must put publication id
   * at 1, expire date at 2, access at 3, request flag at 4, latest issue id at 5, order at 6 and
   * title at 7. expireDate, publicationId and latestIssueId are read with getInt and widened into
   * long fields.
   */
  public static Publication buildPublicationFromCursor(Cursor cursor) {
    Publication publication = new Publication();
    
    publication.setExpireDate(cursor.getInt(2));
    publication.setHasAccess(cursor.getInt(3));
    publication.setIsRequestSent(cursor.getInt(4));
    publication.setLatestIssueId(cursor.getInt(5));
    publication.setOrder(cursor.getInt(6));
    publication.setPublicationId(cursor.getInt(1));
    publication.setPublicationTitle(cursor.getString(7));
    
    return publication;
  }

  private long publicationId;
  private String publicationTitle;
  private int order;
  private long expireDate;
  private int hasAccess;
  private int isRequestSent;
  private long latestIssueId;

  public Publication() {
    super();
  }

  public long getPublicationId() {
    return publicationId;
  }

  public void setPublicationId(long publicationId) {
    this.publicationId = publicationId;
  }

  public String getPublicationTitle() {
    return publicationTitle;
  }

  public void setPublicationTitle(String publicationTitle) {
    this.publicationTitle = publicationTitle;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public long getExpireDate() {
    return expireDate;
  }

  public void setExpireDate(long expireDate) {
    this.expireDate = expireDate;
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

  public long getLatestIssueId() {
    return latestIssueId;
  }

  public void setLatestIssueId(long latestIssueId) {
    this.latestIssueId = latestIssueId;
  }

}
