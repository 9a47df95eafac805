/*
 * A reduced article column list without the heavier fields such as ARTICLE_TEXT, with matching
 * cursor indices.
 */
package com.ei.android.provider;

public interface ArticleShortQuery {
	 String[] SHORT_PROJECTION = {
		 EIContract.Tables.ARTICLE+"."+ArticleColumns._ID.getName(),
		 ArticleColumns.ARTICLE_ID.getName(),
		 ArticleColumns.ARTICLE_PROMO.getName(),
		 ArticleColumns.ARTICLE_TITLE.getName(),
		 ArticleColumns.HAS_ACCESS.getName(),
		 ArticleColumns.IS_FAVOURITE.getName(),
		 ArticleColumns.IS_READ.getName(),
		 ArticleColumns.IS_LAST.getName(),
		 ArticleColumns.IS_POPULAR.getName(),		
		 ArticleColumns.IS_SEARCHED.getName(),	
		 ArticleColumns.IS_TOP.getName(),
		 ArticleColumns.PUBLICATION_TITLE.getName(),
		 ArticleColumns.RELEASE_DATE.getName(),
		 ArticleColumns.ISSUE_DATE.getName(),
		 ArticleColumns.THUMBNAIL_FILE.getName()
	 };
	 
	 /**
	  * These indices differ from ArticleQuery's. For example, ARTICLE_TITLE is 3 here but 4 there,
	  * because ARTICLE_TEXT is left out, so mixing the two sets reads the wrong columns.
	  */
	 int _ID				= 0;
	 int ARTICLE_ID			= 1;
	 int ARTICLE_PROMO		= 2;
	 int ARTICLE_TITLE		= 3;
	 int HAS_ACCESS			= 4;
	 int IS_FAVOURITE		= 5;
	 int IS_READ			= 6;
	 int IS_LAST			= 7;
	 int IS_POPULAR			= 8;
	 int IS_SEARCHED		= 9;
	 int IS_TOP				= 10;
	 int PUBLICATION_TITLE	= 11;
	 int RELEASE_DATE		= 12;
	 int ISSUE_DATE			= 13;
	 int THUMBNAIL_FILE		= 14;
	}
