/*
 * Holds the content authority, the base URI, the table names and the SQL column types that the
 * provider package shares.
 */
package com.ei.android.provider;

import android.net.Uri;

public interface EIContract {
	
	 String CONTENT_AUTHORITY = "com.ei.android";
	 Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	 String SEARCH_URI=	"search";
	 
	 interface Tables{
		 String ARTICLE = "ARTICLE";
		 /**
		  * Used as a table name, so the join text is placed straight into a FROM clause.
		  */
		 String ARTICLES_BY_PUBLICATION_AND_ISSUE = "ARTICLE JOIN PUBLICATION";
		 String EISELECT = "EISELECT";
		 String ISSUE = "ISSUE";
		 String PUBLICATION = "PUBLICATION";
		 String REGION = "REGION";
		 String STREAM = "STREAM";
		 String SUBSCRIPTION= "SUBSCRIPTION";
	 }
	 
	 public static enum DBType{
	    /**
	     * Each name starts with a space and ends with a comma so it can follow a column name in a
	     * CREATE TABLE list. For example, "ARTICLE_ID" + INT gives "ARTICLE_ID INTEGER,".
	     */
	    INT (" INTEGER,"), FLOAT (" FLOAT,"), TEXT (" TEXT,"), BOOLEAN(" BOOLEAN,");

	    private String name;
		 DBType(String name) {
			 this.name = name;
		 }
		 
		 public String getName(){
			return name;
		 }
	 }

	
}
