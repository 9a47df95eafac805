/*
 * Lists the EISELECT table's columns, pairing each SQL column name with its EIContract.DBType.
 * getName gives the text used in SQL and getType gives the declared type.
 */
package com.ei.android.provider;

public enum EISelectColumns {
    _ID("_id", EIContract.DBType.INT),
    CREATED_DATE("CREATED_DATE", EIContract.DBType.INT),
    EXPIRE_DATE("EXPIRE_DATE", EIContract.DBType.INT),
    NEWSLETTER_ID("NEWSLETTER_ID", EIContract.DBType.INT),
    NEWSLETTER_NAME("NEWSLETTER_NAME", EIContract.DBType.TEXT);

    public String getName() {
        return columnName;
    }

    public EIContract.DBType getType() {
        return type;
    }

    private EISelectColumns(String columnName, EIContract.DBType type) {
        this.columnName = columnName;
        this.type = type;
    }

    private String columnName;
    private EIContract.DBType type;
}
