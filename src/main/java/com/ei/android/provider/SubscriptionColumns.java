/*
 * Names the SUBSCRIPTION table's columns with their DBType. SUBSCRIPTION_NAME reads the column
 * named PUB_TITLE, the same name PublicationColumns uses for publication titles.
 */
package com.ei.android.provider;

public enum SubscriptionColumns {
    _ID("_id", EIContract.DBType.INT),
    EXPIRE_DATE("EXPIRE_DATE", EIContract.DBType.INT),
    IS_TRIAL("IS_TRIAL", EIContract.DBType.BOOLEAN),
    SUBSCRIPTION_NAME("PUB_TITLE", EIContract.DBType.TEXT);

    public String getName() {
        return columnName;
    }

    public EIContract.DBType getType() {
        return type;
    }

    private SubscriptionColumns(String columnName, EIContract.DBType type) {
        this.columnName = columnName;
        this.type = type;
    }

    private String columnName;
    private EIContract.DBType type;
}
