/*
 * Describes the article table to a content provider and turns its rows into objects. Static
 * builders extend CONTENT_URI with a column-name segment and, where needed, id segments, and the
 * sort constants give ready ORDER BY fragments. The search getters read such URIs back by segment
 * position. The two cursor builders copy the current row into a new Article through its setters,
 * using the column positions in ArticleQuery, so the query's projection must match those
 * positions.
 */
package com.ei.android.domain;

import android.database.Cursor;
import android.net.Uri;

import com.ei.android.provider.ArticleColumns;
import com.ei.android.provider.ArticleQuery;
import com.ei.android.provider.EIContract;

public class Article implements EIContract {

  /**
   * Every article URI below starts from this one, so changing the ARTICLE segment changes every
   * URI shape the provider has to match.
   */
  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("ARTICLE")
      .build();

  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ei.article";

  public static final String DEFAULT_SORT = ArticleColumns.RELEASE_DATE.getName() + " DESC";

  public static final String SORT_ISSUE = ArticleColumns.ISSUE_DATE.getName() + " DESC";

  public static final String ISSUE_ID_SORT = ArticleColumns.ISSUE_ID.getName() + " DESC";

  /**
   * Appending an empty string leaves just the column name, which SQL sorts ascending unless a
   * suffix is added; with LATEST_LIMIT it becomes the release column followed by " DESC LIMIT 5".
   */
  public static final String RELEASE_SORT = ArticleColumns.RELEASE_DATE.getName() + "";

  public static final String RECENT_SORT = ArticleColumns.RECENT_TIME.getName() + "";

  /**
   * Starts with a space and DESC, so it belongs straight after a bare column name such as
   * RELEASE_SORT or RECENT_SORT; it caps results at 5 rows, where POPULAR_LIMIT caps them at 10.
   */
  public static final String LATEST_LIMIT = " DESC LIMIT 5";

  public static final String POPULAR_LIMIT = " DESC LIMIT 10";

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
   * Produces CONTENT_URI/<article id column name>/<articleId>; the column-name segment is what
   * separates this shape from the other filters built here.
   */
  public static Uri buildArticleUri(String articleId) {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.ARTICLE_ID.getName()).appendPath(articleId).build();
  }

  public static Uri buildArticleDistinctIssueUri(String pubId) {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.ISSUE_DATE.getName()).appendPath(pubId).build();
  }

  /**
   * Gives the segments ARTICLE, the publication column name, pubId, issueId; issueId has no name
   * segment of its own, so only its position identifies it.
   */
  public static Uri buildArticleByPubUri(String pubId, String issueId) {

    return CONTENT_URI
        .buildUpon()
        .appendPath(ArticleColumns.PUBLICATION_ID.getName()).appendPath(pubId)
        .appendPath(issueId).build();
  }

  /**
   * Joins two column names with an underscore into one segment, e.g. names A and B give A_B, so
   * this shape differs from buildArticleByPubUri only in that segment.
   */
  public static Uri buildArticleByPubTopUri(String pubId, String issueId) {

    return CONTENT_URI
        .buildUpon()
        .appendPath(
            ArticleColumns.PUBLICATION_ID.getName() + "_" + ArticleColumns.IS_TOP.getName())
        .appendPath(pubId).appendPath(issueId).build();
  }

  public static Uri buildArticleForStreamUri(String streamId) {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.STREAM_ID.getName()).appendPath(streamId).build();
  }

  public static Uri buildArticleForEISelectUri(String eiId) {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.NEWSLETTER_ID.getName()).appendPath(eiId).build();
  }

  /**
   * This and the following parameterless builders add one column-name segment and no value, so any
   * filtering or row limit depends on the URI's handler and the sort string passed with it.
   */
  public static Uri buildLatestArticleUri() {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.IS_LAST.getName()).build();
  }

  public static Uri buildMostPopularArticleUri() {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.IS_POPULAR.getName()).build();
  }

  public static Uri buildIsSearchedArticleUri() {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.IS_SEARCHED.getName()).build();
  }

  public static Uri buildFavouriteArticleUri() {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.IS_FAVOURITE.getName()).build();

  }

  public static Uri buildRecentlyArticleUri() {

    return CONTENT_URI.buildUpon().appendPath(ArticleColumns.RECENT_TIME.getName()).build();
  }

  public static Uri buildArticlesUri() {
    return CONTENT_URI;
  }

  /**
   * Uri.Builder percent-encodes the query as a path segment, and getPathSegments decodes it again
   * when getSearchQuery reads it back.
   */
  public static Uri buildSearchUri(String query) {
    return CONTENT_URI.buildUpon().appendPath("search").appendPath(query).build();
  }

  /**
   * Index 2 is the query only when BASE_CONTENT_URI has no path of its own, giving the segments
   * ARTICLE, search, query; a shorter URI makes get throw IndexOutOfBoundsException.
   */
  public static String getSearchQuery(Uri uri) {
    return uri.getPathSegments().get(2);
  }

  /**
   * Reads the fourth path segment, one past getSearchQuery; URIs with fewer than four segments
   * make get throw IndexOutOfBoundsException.
   */
  public static String getSearchQueryTwoStatement(Uri uri) {
    return uri.getPathSegments().get(3);
  }

  /**
   * Reads whatever row the cursor is on, so the caller must first move it to a valid row. Every
   * field is set, replacing the empty-string and hasAccess defaults.
   */
  public static Article buildArticleDetailFromCursor(Cursor cursor) {
    Article article = new Article();
    article.setArticleId(cursor.getLong(ArticleQuery.ARTICLE_ID));
    article.setArticlePromo(cursor.getString(ArticleQuery.ARTICLE_PROMO));
    article.setArticleText(cursor.getString(ArticleQuery.ARTICLE_TEXT));
    article.setArticleTitle(cursor.getString(ArticleQuery.ARTICLE_TITLE));
    article.setHasAccess(cursor.getInt(ArticleQuery.HAS_ACCESS));
    article.setIsFavourite(cursor.getInt(ArticleQuery.IS_FAVOURITE));
    article.setIsRead(cursor.getInt(ArticleQuery.IS_READ));
    article.setIsLast(cursor.getInt(ArticleQuery.IS_LAST));
    article.setIsPopular(cursor.getInt(ArticleQuery.IS_POPULAR));
    article.setIsSearched(cursor.getInt(ArticleQuery.IS_SEARCHED));
    article.setIssueDate(cursor.getLong(ArticleQuery.ISSUE_DATE));
    article.setIssueId(cursor.getInt(ArticleQuery.ISSUE_ID));
    article.setIsTop(cursor.getInt(ArticleQuery.IS_TOP));
    article.setNewsletterId(cursor.getInt(ArticleQuery.NEWSLETTER_ID));
    article.setOrder(cursor.getInt(ArticleQuery.ORDER));
    article.setPublicationId(cursor.getInt(ArticleQuery.PUBLICATION_ID));
    article.setPublicationTitle(cursor.getString(ArticleQuery.PUBLICATION_TITLE));
    article.setRecentTime(cursor.getLong(ArticleQuery.RECENT_TIME));
    article.setRegionId(cursor.getInt(ArticleQuery.REGION_ID));
    article.setReleaseDate(cursor.getLong(ArticleQuery.RELEASE_DATE));
    article.setStreamId(cursor.getInt(ArticleQuery.STREAM_ID));
    article.setThumbnailFile(cursor.getString(ArticleQuery.THUMBNAIL_FILE));
    return article;
  }

  /**
   * Sets only id, promo, title, search flag, access and release date, so articleText,
   * publicationTitle and thumbnailFile stay empty strings and the other numbers stay 0. The id is
   * read with getInt and widened into the long field.
   */
  public static Article buildArticleSimpleFromCursor(Cursor cursor) {
    Article article = new Article();
    article.setArticleId(cursor.getInt(ArticleQuery.ARTICLE_ID));
    article.setArticlePromo(cursor.getString(ArticleQuery.ARTICLE_PROMO));
    article.setArticleTitle(cursor.getString(ArticleQuery.ARTICLE_TITLE));
    article.setIsSearched(cursor.getInt(ArticleQuery.IS_SEARCHED));
    article.setHasAccess(cursor.getInt(ArticleQuery.HAS_ACCESS));
    article.setReleaseDate(cursor.getLong(ArticleQuery.RELEASE_DATE));
    return article;
  }

  private long articleId;
  /**
   * String fields start as empty strings rather than null, so getters return "" for anything a
   * builder did not set.
   */
  private String articlePromo = "";
  private String articleText = "";
  private String articleTitle = "";
  /**
   * An Article that has not been filled reports 2 here, not 0; both cursor builders overwrite it.
   */
  private int hasAccess = 2;
  private int isFavourite;
  private int isLast;
  private int isPopular;
  private long recentTime;
  private int issueId;
  private long issueDate;
  private int isTop;
  private long newsletterId;
  private int order;
  private long publicationId;
  private String publicationTitle = "";
  private long regionId;
  private long releaseDate;
  private long streamId;
  private String thumbnailFile = "";
  private int isRead;
  private int isSearched;

  public Article() {
    super();
  }

  public long getArticleId() {
    return articleId;
  }

  public void setArticleId(long articleId) {
    this.articleId = articleId;
  }

  public String getArticlePromo() {
    return articlePromo;
  }

  public void setArticlePromo(String articlePromo) {
    this.articlePromo = articlePromo;
  }

  public String getArticleText() {
    return articleText;
  }

  public void setArticleText(String articleText) {
    this.articleText = articleText;
  }

  public String getArticleTitle() {
    return articleTitle;
  }

  public void setArticleTitle(String articleTitle) {
    this.articleTitle = articleTitle;
  }

  public int getHasAccess() {
    return hasAccess;
  }

  public void setHasAccess(int hasAccess) {
    this.hasAccess = hasAccess;
  }

  public int getIsFavourite() {
    return isFavourite;
  }

  public void setIsFavourite(int isFavourite) {
    this.isFavourite = isFavourite;
  }

  public int getIsLast() {
    return isLast;
  }

  public void setIsLast(int isLast) {
    this.isLast = isLast;
  }

  public int getIsPopular() {
    return isPopular;
  }

  public void setIsPopular(int isPopular) {
    this.isPopular = isPopular;
  }

  public long getRecentTime() {
    return recentTime;
  }

  public void setRecentTime(long recentTime) {
    this.recentTime = recentTime;
  }

  public int getIssueId() {
    return issueId;
  }

  public void setIssueId(int issueId) {
    this.issueId = issueId;
  }

  public long getIssueDate() {
    return issueDate;
  }

  public void setIssueDate(long issueDate) {
    this.issueDate = issueDate;
  }

  public int getIsTop() {
    return isTop;
  }

  public void setIsTop(int isTop) {
    this.isTop = isTop;
  }

  public long getNewsletterId() {
    return newsletterId;
  }

  public void setNewsletterId(long newsletterId) {
    this.newsletterId = newsletterId;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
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

  public long getRegionId() {
    return regionId;
  }

  public void setRegionId(long regionId) {
    this.regionId = regionId;
  }

  public long getReleaseDate() {
    return releaseDate;
  }

  public void setReleaseDate(long releaseDate) {
    this.releaseDate = releaseDate;
  }

  public long getStreamId() {
    return streamId;
  }

  public void setStreamId(long streamId) {
    this.streamId = streamId;
  }

  public String getThumbnailFile() {
    return thumbnailFile;
  }

  public void setThumbnailFile(String thumbnailFile) {
    this.thumbnailFile = thumbnailFile;
  }

  public int getIsRead() {
    return isRead;
  }

  public void setIsRead(int isRead) {
    this.isRead = isRead;
  }

  public int getIsSearched() {
    return isSearched;
  }

  public void setIsSearched(int isSearched) {
    this.isSearched = isSearched;
  }

}
