/*
 * Names the ISSUE table's columns with their DBType. Constant names can differ from column names;
 * for example, ISSUES_DATE maps to the column ISSUE_DATE. PUBLICAT_ID is the column EIProvider
 * filters issues by.
 */
package com.ei.android.provider;

public enum IssueColumns {
    _ID("_id", EIContract.DBType.INT),
    ISSUES_ID("ISSUES_ID", EIContract.DBType.INT),
    ISSUES_DATE("ISSUE_DATE", EIContract.DBType.INT),
    PUBLICAT_ID("PUBLICAT_ID", EIContract.DBType.INT),
    ISSUES_TITLE("ISSUES_TITLE", EIContract.DBType.TEXT);

    public String getName() {
        return columnName;
    }

    public EIContract.DBType getType() {
        return type;
    }

    private IssueColumns(String columnName, EIContract.DBType type) {
        this.columnName = columnName;
        this.type = type;
    }

    private String columnName;
    private EIContract.DBType type;
}
