/*
 * Fixes the column order for EISELECT reads: each int constant is the index of its column in
 * PROJECTION, so both must change together. The _TOKEN values are numbered separately.
 */
package com.ei.android.provider;

public interface EISelectQuery {
    String[] PROJECTION = {
            "EISELECT." + EISelectColumns._ID.getName(),
            EISelectColumns.CREATED_DATE.getName(),
            EISelectColumns.EXPIRE_DATE.getName(),
            EISelectColumns.NEWSLETTER_ID.getName(),
            EISelectColumns.NEWSLETTER_NAME.getName()
    };
    int _ID = 0;
    int CREATED_DATE = 1;
    int EXPIRE_DATE = 2;
    int NEWSLETTER_ID = 3;
    int NEWSLETTER_NAME = 4;

    int _TOKEN = 3;
    int _TOKEN_REFRESH = 4;
}
