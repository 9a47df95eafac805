/*
 * Turns each row of a cursor into an Article through Article.buildArticleDetailFromCursor, then
 * closes the cursor.
 */
package com.ei.android.utils;

import android.database.Cursor;

import com.ei.android.domain.Article;

import java.util.ArrayList;

public class CursorToArticleUtil {

	public CursorToArticleUtil(){
				
	}
	
	
	public ArrayList<Article> getArticlesFromCursor(Cursor c){
		
		ArrayList<Article> articleArray = new ArrayList<Article>();
		
		// An empty cursor skips the loop, giving an empty list, and is still closed.
		if (c.moveToFirst()) {
			do {

			Article article = Article.buildArticleDetailFromCursor(c);	
			articleArray.add(article);
				
				
			} while (c.moveToNext());
		}

		c.close();
		
		return articleArray;
	}
	
}
