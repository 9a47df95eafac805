/*
 * Describes the issue table to a content provider and maps a row into an Issue. URIs extend
 * CONTENT_URI; buildIssuesByPubIdUri adds the publication id column name and the id as two
 * segments. buildIssueFromCursor reads the current row at the positions named in IssueQuery.
 */
package com.ei.android.domain;

import android.database.Cursor;
import android.net.Uri;

import com.ei.android.provider.EIContract;
import com.ei.android.provider.IssueColumns;
import com.ei.android.provider.IssueQuery;

public class Issue implements EIContract {

  /**
   * Earliest issue date first.
   */
  public static final String DEFAULT_SORT = IssueColumns.ISSUES_DATE.getName() + " ASC";

  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("ISSUE").build();

  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ei.issue";

  public static Uri getContentUri() {
    return CONTENT_URI;
  }

  public static String getContentType() {
    return CONTENT_TYPE;
  }

  public static String getDefaultSort() {
    return DEFAULT_SORT;
  }

  public static Uri buildIssuesByPubIdUri(String pubId) {

    return CONTENT_URI.buildUpon().appendPath(IssueColumns.PUBLICAT_ID.getName()).appendPath(pubId).build();
  }

  public static Uri buildIssuesUri() {
    return CONTENT_URI;
  }

  /**
   * The cursor must already be on a valid row, and its projection must place the four columns at
   * the IssueQuery positions.
   */
  public static Issue buildIssueFromCursor(Cursor cursor) {

    Issue issue = new Issue();
    issue.setIssueDate(cursor.getLong(IssueQuery.ISSUES_DATE));
    issue.setIssueId(cursor.getLong(IssueQuery.ISSUES_ID));
    issue.setIssueTitle(cursor.getString(IssueQuery.ISSUES_TITLE));
    issue.setPublicationId(cursor.getLong(IssueQuery.PUBLICAT_ID));
    return issue;
  }

  /**
   * Returns the third path segment, e.g. the pubId of a URI from buildIssuesByPubIdUri when the
   * base URI has no path; throws IndexOutOfBoundsException if there are fewer than three segments.
   */
  public static String getSearchQuery(Uri uri) {
    return uri.getPathSegments().get(2);
  }

  private long issueId;
  private String issueTitle;
  private long publicationId;
  private long issueDate;

  public Issue() {
    super();
  }

  public long getIssueId() {
    return issueId;
  }

  public void setIssueId(long issueId) {
    this.issueId = issueId;
  }

  public String getIssueTitle() {
    return issueTitle;
  }

  public void setIssueTitle(String issueTitle) {
    this.issueTitle = issueTitle;
  }

  public long getPublicationId() {
    return publicationId;
  }

  public void setPublicationId(long publicationId) {
    this.publicationId = publicationId;
  }

  public long getIssueDate() {
    return issueDate;
  }

  public void setIssueDate(long issueDate) {
    this.issueDate = issueDate;
  }

}
