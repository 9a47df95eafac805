/*
 * Names the STREAM table's columns with their DBType; REQUEST is the only BOOLEAN one. EIProvider
 * filters on STREAM_SHOWS = 1 for the STREAM URI and returns all rows for STREAM/ALL.
 */
package com.ei.android.provider;

public enum StreamColumns {
    _ID("_id", EIContract.DBType.INT),
    STREAM_ID("STREAM_ID", EIContract.DBType.INT),
    STREAM_NAME("STREAM_NAME", EIContract.DBType.TEXT),
    STREAM_HAS_ACCESS("STREAM_HAS_ACCESS", EIContract.DBType.INT),
    REQUEST("REQUEST", EIContract.DBType.BOOLEAN),
    STREAM_SHOWS("STREAM_SHOWS", EIContract.DBType.INT);

    public String getName() {
        return columnName;
    }

    public EIContract.DBType getType() {
        return type;
    }

    private StreamColumns(String columnName, EIContract.DBType type) {
        this.columnName = columnName;
        this.type = type;
    }

    private String columnName;
    private EIContract.DBType type;
}
