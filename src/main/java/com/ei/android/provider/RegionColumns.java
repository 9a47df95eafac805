/*
 * Names the REGION table's columns with their DBType; each constant has the same text as its SQL
 * column name. getName supplies that text to RegionQuery's projection.
 */
package com.ei.android.provider;

public enum RegionColumns {
    _ID("_id", EIContract.DBType.INT),
    REGION_ID("REGION_ID", EIContract.DBType.INT),
    REGION_NAME("REGION_NAME", EIContract.DBType.TEXT),
    STREAM_ID_R("STREAM_ID_R", EIContract.DBType.INT),
    UNIQUE_ID("UNIQUE_ID", EIContract.DBType.INT);

    public String getName() {
        return columnName;
    }

    public EIContract.DBType getType() {
        return type;
    }

    private RegionColumns(String columnName, EIContract.DBType type) {
        this.columnName = columnName;
        this.type = type;
    }

    private String columnName;
    private EIContract.DBType type;
}
