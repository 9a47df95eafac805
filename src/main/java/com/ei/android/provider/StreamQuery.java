/*
 * Reads STREAM rows in a fixed order of six columns. The int constants, from _ID = 0 to
 * STREAM_SHOWS = 5, index into PROJECTION and must track its order. The _TOKEN values are numbered
 * apart.
 */
package com.ei.android.provider;

public interface StreamQuery {
    String[] PROJECTION = {
            "STREAM." + StreamColumns._ID.getName(),
            StreamColumns.STREAM_ID.getName(),
            StreamColumns.STREAM_NAME.getName(),
            StreamColumns.STREAM_HAS_ACCESS.getName(),
            StreamColumns.REQUEST.getName(),
            StreamColumns.STREAM_SHOWS.getName()
    };
    int _ID = 0;
    int STREAM_ID = 1;
    int STREAM_NAME = 2;
    int STREAM_HAS_ACCESS = 3;
    int REQUEST = 4;
    int STREAM_SHOWS = 5;

    int _TOKEN_STREAM = 1;
    int _TOKEN_REFRESH = 3;
    int _TOKEN_HAS_ACCESS = 2;
    int _TOKEN_NO_ACCESS = 3;
}
