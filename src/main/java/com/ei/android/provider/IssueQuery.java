/*
 * Projection for ISSUE rows, with matching cursor indexes. _ID is prefixed "ISSUE." so it stays
 * unambiguous if another table with an _id column is joined.
 */
package com.ei.android.provider;

public interface IssueQuery {
    String[] PROJECTION = {
            "ISSUE." + IssueColumns._ID.getName(),
            IssueColumns.ISSUES_DATE.getName(),
            IssueColumns.ISSUES_ID.getName(),
            IssueColumns.PUBLICAT_ID.getName(),
            IssueColumns.ISSUES_TITLE.getName()
    };
    int _ID = 0;
    int ISSUES_DATE = 1;
    int ISSUES_ID = 2;
    int PUBLICAT_ID = 3;
    int ISSUES_TITLE = 4;

    int _TOKEN_LATEST_ISSUES = 1;
    int _TOKEN_REFRESH_ISSUES = 2;
}
