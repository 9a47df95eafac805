/*
 * Lists every column of the article table and pairs each SQL column name with an
 * EIContract.DBType. The projection interfaces read names from here via getName, and getType
 * supplies the column's SQL type text. Issue, newsletter and publication data are stored here as
 * columns of each article row.
 */
package com.ei.android.provider;

public enum ArticleColumns {
	
	/**
	 * Android's CursorAdapter needs a column named exactly "_id", so this column stays lowercase.
	 */
	_ID				("_id", 			EIContract.DBType.INT		),
    ARTICLE_ID		("ARTICLE_ID", 		EIContract.DBType.INT		),
    ARTICLE_PROMO	("ARTICLE_PROMO", 	EIContract.DBType.TEXT		),
    ARTICLE_TEXT	("ARTICLE_TEXT", 	EIContract.DBType.TEXT		),
    ARTICLE_TITLE	("ARTICLE_TITLE", 	EIContract.DBType.TEXT		),
    /**
     * Flags such as HAS_ACCESS and the IS_ columns are stored as INT, because SQLite has no real
     * boolean storage.
     */
    HAS_ACCESS		("HAS_ACCESS", 		EIContract.DBType.INT		),
    IS_FAVOURITE	("IS_FAVOURITE",	EIContract.DBType.INT		),
    IS_READ			("IS_READ",			EIContract.DBType.INT		),
	IS_LAST			("IS_LAST",			EIContract.DBType.INT		),
	IS_POPULAR		("IS_POPULAR",		EIContract.DBType.INT		),
	IS_SEARCHED		("IS_SEARCHED",		EIContract.DBType.INT		),
    RECENT_TIME		("RECENT_TIME",		EIContract.DBType.INT		),
    
    //////////// The Issue properties
    
    ISSUE_ID		("ISSUE_ID",		EIContract.DBType.INT		),
    ISSUE_DATE		("ISSUE_DATE",		EIContract.DBType.INT		),
    IS_TOP			("IS_TOP",			EIContract.DBType.INT		),
    
    //////////// The Newsletter properties
    
    NEWSLETTER_ID	("NEWSLETTER_ID",	EIContract.DBType.INT		),
    /**
     * The column is named ART_ORDER because ORDER is an SQL keyword and would break unquoted
     * statements.
     */
    ORDER			("ART_ORDER", 		EIContract.DBType.INT		),
    
    //////////// The Publication properties
    
    PUBLICATION_ID	("PUBLICATION_ID",	EIContract.DBType.INT		),
    PUBLICATION_TITLE("PUBLICATION_TITLE",EIContract.DBType.TEXT	),
    REGION_ID		("REGION_ID",		EIContract.DBType.INT		),
    RELEASE_DATE	("RELEASE_DATE",	EIContract.DBType.INT		),
    STREAM_ID		("STREAM_ID",		EIContract.DBType.INT		),
    THUMBNAIL_FILE	("THUMBNAIL_FILE",	EIContract.DBType.TEXT		);
    
    /**
     * Holds the real database name; it can differ from the constant's name, as ORDER shows.
     */
    private String columnName;
	private EIContract.DBType type;

    ArticleColumns(String column, EIContract.DBType type) {
        columnName = column;
        this.type = type;
    }
    
    public String getName() {
        return columnName;
    }
    /**
     * The DBType's name is a fragment such as " INTEGER," that is ready to append after getName().
     */
    public EIContract.DBType getType() {
    	return type;
    }
}
