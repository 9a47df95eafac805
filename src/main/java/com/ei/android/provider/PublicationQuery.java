/*
 * Lists the eight PUBLICATION columns in cursor order, with an int constant giving each one's
 * index in PROJECTION, from _ID at 0 to PUBLICATION_TITLE at 7. The _TOKEN constants are numbered
 * independently and reuse the values 2 and 3.
 */
package com.ei.android.provider;

public interface PublicationQuery {
    String[] PROJECTION = {
            "PUBLICATION." + PublicationColumns._ID.getName(),
            PublicationColumns.PUBLICATION_ID.getName(),
            PublicationColumns.EXPIRE_DATE.getName(),
            PublicationColumns.HAS_ACCESS.getName(),
            PublicationColumns.IS_REQUEST_SENT.getName(),
            PublicationColumns.LATEST_ISSUE_ID.getName(),
            PublicationColumns.ORDER.getName(),
            PublicationColumns.PUBLICATION_TITLE.getName()
    };
    int _ID = 0;
    int PUBLICATION_ID = 1;
    int EXPIRE_DATE = 2;
    int HAS_ACCESS = 3;
    int IS_REQUEST_SENT = 4;
    int LATEST_ISSUE_ID = 5;
    int ORDER = 6;
    int PUBLICATION_TITLE = 7;

    int _TOKEN_REFRESH = 3;
    int _TOKEN_HAS_ACCESS = 2;
    int _TOKEN_NO_ACCESS = 3;
}
