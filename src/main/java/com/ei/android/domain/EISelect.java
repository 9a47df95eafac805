/*
 * Describes the newsletter-selection table to a content provider and turns its rows into objects.
 * The static builders derive URIs from CONTENT_URI. buildElSelectFromCursor copies fixed cursor
 * positions into a new instance through setters; every other field is set only through the plain
 * mutable setters.
 */
package com.ei.android.domain;

import android.database.Cursor;
import android.net.Uri;

import com.ei.android.provider.EIContract;
import com.ei.android.provider.EISelectColumns;

public class EISelect implements EIContract {

  /**
   * Oldest creation date first.
   */
  public static final String DEFAULT_SORT = EISelectColumns.CREATED_DATE.getName() + " ASC";

  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("EISELECT")
      .build();

  public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ei.eiselect";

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
   * Produces CONTENT_URI/<newsletter id column name>/<id>.
   */
  public static Uri buildElSelectUri(String id) {

    return CONTENT_URI.buildUpon().appendPath(EISelectColumns.NEWSLETTER_ID.getName()).appendPath(id).build();
  }

  public static Uri buildElSelectsUri() {
    return CONTENT_URI;
  }

  /**
   * The query becomes a percent-encoded path segment. getSearchQuery reads index 2, which holds
   * the query when the base URI has no path of its own, and throws IndexOutOfBoundsException on
   * shorter URIs.
   */
  public static Uri buildSearchUri(String query) {
    return CONTENT_URI.buildUpon().appendPath("search").appendPath(query).build();
  }

  public static String getSearchQuery(Uri uri) {
    return uri.getPathSegments().get(2);
  }

  /**
   * Reads positions 1 to 4 of the current row and never position 0, so the projection must hold
   * created date, expire date, newsletter id and name in that order. Description, delivery,
   * frequency, companies, streamId, geography and topicsArea stay null.
   */
  public static EISelect buildElSelectFromCursor(Cursor cursor) {
    EISelect el = new EISelect();
    el.setNewsletterName(cursor.getString(4));
    el.setCreatedDate(cursor.getLong(1));
    el.setExpireDate(cursor.getLong(2));
    el.setNewsletterId(cursor.getLong(3));
    el.setNewsletterName(cursor.getString(4));
    return el;
  }

  private long createdDate;
  private long expireDate;
  private long newsletterId;
  private String newsletterName;
  /**
   * These String fields start as null, unlike Article's empty-string defaults, so callers must
   * check for null before use.
   */
  private String description;
  private String delivery;
  private String frequency;
  private String companies;
  private String streamId;
  private String geography;
  private String topicsArea;

  public EISelect() {
    super();
  }

  public long getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(long createdDate) {
    this.createdDate = createdDate;
  }

  public long getExpireDate() {
    return expireDate;
  }

  public void setExpireDate(long expireDate) {
    this.expireDate = expireDate;
  }

  public long getNewsletterId() {
    return newsletterId;
  }

  public void setNewsletterId(long newsletterId) {
    this.newsletterId = newsletterId;
  }

  public String getNewsletterName() {
    return newsletterName;
  }

  public void setNewsletterName(String newsletterName) {
    this.newsletterName = newsletterName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDelivery() {
    return delivery;
  }

  public void setDelivery(String delivery) {
    this.delivery = delivery;
  }

  public String getFrequency() {
    return frequency;
  }

  public void setFrequency(String frequency) {
    this.frequency = frequency;
  }

  public String getCompanies() {
    return companies;
  }

  public void setCompanies(String companies) {
    this.companies = companies;
  }

  public String getStreamId() {
    return streamId;
  }

  public void setStreamId(String streamId) {
    this.streamId = streamId;
  }

  public String getGeography() {
    return geography;
  }

  public void setGeography(String geography) {
    this.geography = geography;
  }

  public String getTopicsArea() {
    return topicsArea;
  }

  public void setTopicsArea(String topicsArea) {
    this.topicsArea = topicsArea;
  }

}
