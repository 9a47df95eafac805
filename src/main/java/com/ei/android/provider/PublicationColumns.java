/*
 * Names the PUBLICATION table's columns with their DBType; several SQL names differ from the
 * constants, such as PUB_ID and PUB_HAS_ACCESS. PUB_ID and LATEST_ISSUE_ID also appear as literal
 * text in EIProvider's join clauses.
 */
package com.ei.android.provider;

public enum PublicationColumns {
    _ID("_id", EIContract.DBType.INT),
    PUBLICATION_ID("PUB_ID", EIContract.DBType.INT),
    EXPIRE_DATE("EXPIRE_DATE", EIContract.DBType.INT),
    HAS_ACCESS("PUB_HAS_ACCESS", EIContract.DBType.INT),
    IS_REQUEST_SENT("IS_REQUEST_SENT", EIContract.DBType.INT),
    LATEST_ISSUE_ID("LATEST_ISSUE_ID", EIContract.DBType.INT),
    ORDER("PUB_ORDER", EIContract.DBType.INT),
    PUBLICATION_TITLE("PUB_TITLE", EIContract.DBType.TEXT);

    public String getName() {
        return columnName;
    }

    public EIContract.DBType getType() {
        return type;
    }

    private PublicationColumns(String columnName, EIContract.DBType type) {
        this.columnName = columnName;
        this.type = type;
    }

    private String columnName;
    private EIContract.DBType type;
}
