/*
 * Defines the full article column list for queries, together with the cursor index of each column
 * and the integer tokens that tell article queries apart. The index constants are valid only for
 * cursors built from PROJECTION.
 */
package com.ei.android.provider;

public interface ArticleQuery {
	 /**
	  * _ID is qualified with the ARTICLE table because joined queries such as "ARTICLE JOIN
	  * PUBLICATION" may have an _id of their own, which would make the plain name ambiguous.
	  */
	 String[] PROJECTION = {
		 EIContract.Tables.ARTICLE+"."+ArticleColumns._ID.getName(),
		 ArticleColumns.ARTICLE_ID.getName(),
		 ArticleColumns.ARTICLE_PROMO.getName(),
		 ArticleColumns.ARTICLE_TEXT.getName(),
		 ArticleColumns.ARTICLE_TITLE.getName(),
		 ArticleColumns.HAS_ACCESS.getName(),
		 ArticleColumns.IS_FAVOURITE.getName(),
		 ArticleColumns.IS_READ.getName(),	
		 ArticleColumns.IS_LAST.getName(),
		 ArticleColumns.IS_POPULAR.getName(),
		 ArticleColumns.IS_SEARCHED.getName(),
		 ArticleColumns.IS_TOP.getName(),
		 ArticleColumns.ISSUE_DATE.getName(),
		 ArticleColumns.ISSUE_ID.getName(),
		 ArticleColumns.NEWSLETTER_ID.getName(),
		 ArticleColumns.ORDER.getName(),
		 ArticleColumns.PUBLICATION_ID.getName(),
		 ArticleColumns.PUBLICATION_TITLE.getName(),
		 ArticleColumns.RECENT_TIME.getName(),
		 ArticleColumns.REGION_ID.getName(),
		 ArticleColumns.RELEASE_DATE.getName(),
		 ArticleColumns.STREAM_ID.getName(),
		 ArticleColumns.THUMBNAIL_FILE.getName()
		};
	 
	 /**
	  * Each index must equal its column's position in PROJECTION, not its place in ArticleColumns.
	  * For example, IS_TOP is 11 because it comes right after IS_SEARCHED here. Any reorder of
	  * PROJECTION must update these values too.
	  */
	 int _ID				= 0;
	 int ARTICLE_ID			= 1;
	 int ARTICLE_PROMO		= 2;
	 int ARTICLE_TEXT		= 3;
	 int ARTICLE_TITLE		= 4;
	 int HAS_ACCESS			= 5;
	 int IS_FAVOURITE		= 6;
	 int IS_READ			= 7;
	 int IS_LAST			= 8;
	 int IS_POPULAR			= 9;
	 int IS_SEARCHED		= 10;
	 int IS_TOP				= 11;
	 int ISSUE_DATE			= 12;
	 int ISSUE_ID			= 13;
	 int NEWSLETTER_ID		= 14;
	 int ORDER				= 15;
	 int PUBLICATION_ID		= 16;
	 int PUBLICATION_TITLE	= 17;
	 int RECENT_TIME		= 18;
	 int REGION_ID			= 19;
	 int RELEASE_DATE		= 20;
	 int STREAM_ID			= 21;
	 int THUMBNAIL_FILE		= 22;
	
	 /**
	  * The tokens only need to be distinct from one another. They jump from 9 to 16, so a new
	  * token must not reuse any value listed here.
	  */
	 int _TOKEN_LATEST = 1;
	 int _TOKEN_POPULAR = 2;
	 int _TOKEN_REFRESH = 3;
	 int _TOKEN_GET_BY_ID = 4;
	 int _TOKEN_FAVOURITE = 5;
	 int _TOKEN_RECENT = 6;
	 int _TOKEN_SEARCH = 7;
	 int _TOKEN_BY_PUB = 8;
	 int _TOKEN_BY_PUB_REFRESH = 9;
	 int _TOKEN_BY_STREAM = 16;
	 int _TOKEN_BY_EISELECT = 17;
	 int _TOKEN_IS_READ = 18;
	 int _TOKEN_FOR_SEARCHED_ARTICLES = 19;
	 int _TOKEN_IS_SEARCHED = 20;

	
}
