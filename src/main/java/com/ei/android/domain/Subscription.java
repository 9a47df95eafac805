/*
 * Models one subscription row (expiration time, trial flag and name) and supplies the content URI,
 * directory MIME type and default sort order used to query subscriptions.
 * buildSubscriptionFromCursor fills a new instance from a cursor row by column position.
 */
package com.ei.android.domain;

import android.database.Cursor;
import android.net.Uri;

import com.ei.android.provider.EIContract;
import com.ei.android.provider.SubscriptionColumns;

public class Subscription implements EIContract {
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ei.subscription";
    /**
     * Sorts rows by the expire-date column in ascending order, so smaller expiration values come
     * first.
     */
    public static final String DEFAULT_SORT = SubscriptionColumns.EXPIRE_DATE.getName() + " ASC";
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("SUBSCRIPTION").build();

    private long expirationDate;
    private boolean isTrial;
    private String subscriptionName;

    public Subscription() {
    }

    public static Uri getContentUri() {
        return CONTENT_URI;
    }

    public static String getContentType() {
        return CONTENT_TYPE;
    }

    public static String getDefaultSort() {
        return DEFAULT_SORT;
    }

    public static Uri buildSubscriptionUri(final String id) {
        // Adds two path segments beneath CONTENT_URI: first the _ID column's name, then the given
        // id.
        return CONTENT_URI.buildUpon().appendPath(SubscriptionColumns._ID.getName()).appendPath(id).build();
    }

    public static Uri buildSubscriptionsUri() {
        return CONTENT_URI;
    }

    public static Subscription buildSubscriptionFromCursor(final Cursor cursor) {
        final Subscription subscription = new Subscription();
        // Columns are read by index, not by name, so the cursor's projection must put expiration
        // at 1, trial at 2 and name at 3; index 0 is not read.
        subscription.setExpirationDate(cursor.getLong(1));
        subscription.setSubscriptionName(cursor.getString(3));
        // parseBoolean yields true only for "true" in any letter case; null or any other text
        // gives false.
        subscription.setIsTrial(Boolean.parseBoolean(cursor.getString(2)));
        return subscription;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean getIsTrial() {
        return isTrial;
    }

    public void setIsTrial(boolean isTrial) {
        this.isTrial = isTrial;
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }
}
