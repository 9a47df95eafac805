/*
 * Projection for REGION rows, where each int constant is the index of its column. _ID is
 * table-qualified as "REGION._id". The _TOKEN values are a separate numbering.
 */
package com.ei.android.provider;

public interface RegionQuery {
    String[] PROJECTION = {
            "REGION." + RegionColumns._ID.getName(),
            RegionColumns.REGION_ID.getName(),
            RegionColumns.REGION_NAME.getName(),
            RegionColumns.STREAM_ID_R.getName(),
            RegionColumns.UNIQUE_ID.getName()
    };
    int _ID = 0;
    int REGION_ID = 1;
    int REGION_NAME = 2;
    int STREAM_ID_R = 3;
    int UNIQUE_ID = 4;

    int _TOKEN_REGION = 1;
    int _TOKEN_REFRESH = 3;
    int _TOKEN_HAS_ACCESS = 2;
    int _TOKEN_NO_ACCESS = 3;
}
