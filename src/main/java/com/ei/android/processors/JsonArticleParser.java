/*
 * Maps JSON article responses to Article objects, either as lists or as one article by id.
 * parseTopArticles reads the "NewsLetters" array, parseArticlesFromSearch reads "ArticleList", and
 * the other list methods read "LatestArticles". Each copies its own subset of fields and may set a
 * fixed marker, such as top or popular. A null response or a non-zero integer "code" gives null.
 * An unreadable envelope gives an empty list, or an Article with no fields set, and a bad element
 * is logged and dropped.
 */
package com.ei.android.processors;

import android.util.Log;

import com.ei.android.domain.Article;
import com.ei.android.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArticleParser {
	/**
	 * The list built by the most recent list parse, apart from parseTopArticles, which keeps its
	 * own local list. Returned lists are this object; each call assigns a new one rather than
	 * clearing it.
	 */
	private ArrayList<Article> articlesList;
	/**
	 * parseTopArticles declares a local of the same name, so it never touches this field.
	 */
	private JSONArray entries;
	
	public JsonArticleParser(){
		super();
	}
	
	public ArrayList<Article> parseArticles(String response){
		// This local shadows the field and stays null until the loop ends, so a null response or a
		// non-zero code returns null.
		ArrayList<Article> articlesList = null;
		this.articlesList=new ArrayList<Article>();
		entries = new JSONArray();
		
		if(response!=null){
			

				try {
					JSONObject top = new JSONObject(response);
					int statusCode = top.getInt("code");
					if(statusCode == 0){
						entries = top.getJSONArray("LatestArticles");
					}else{
						return articlesList;
					}
				} catch (JSONException e) {
					Log.e("parseLatestArticles", "JSON error");
				}
				
				// If the envelope failed, entries is still the empty array from above, so the loop
				// runs zero times and an empty list is returned.
				int entries_length = entries.length();
				JSONObject oneObject = new JSONObject();
				for (int i = 0; i < entries_length; i++)
				{
					try {
						oneObject = entries.getJSONObject(i);
						Article temp=new Article();
						temp.setArticleId(oneObject.getLong("ArticleID"));
						temp.setArticleText(oneObject.getString("DocumentBody"));
						temp.setHasAccess(oneObject.getInt("HasAccess"));
						temp.setArticleTitle(oneObject.getString("HeadLine"));
						// IsTop is optional here and defaults to 0 when absent.
						if(oneObject.has("IsTop")){
							temp.setIsTop(oneObject.getInt("IsTop"));
						}else{
							temp.setIsTop(0);
						}
						// Dates arrive as text and are stored as longs from Utilities.dateToLong;
						// a missing date key drops the whole article.
						temp.setIssueDate(Utilities.dateToLong(oneObject.getString("IssueDate")));
						temp.setIssueId(oneObject.getInt("IssueID"));
						temp.setArticlePromo(oneObject.getString("PromoText"));
						temp.setPublicationId(oneObject.getInt("PublicationID"));
						temp.setPublicationTitle(oneObject.getString("PublicationName"));
						temp.setReleaseDate(Utilities.dateToLong(oneObject.getString("ReleaseDate")));
						temp.setThumbnailFile(oneObject.getString("Thumbnail"));
						this.articlesList.add(temp);
						
						
					} catch (JSONException e) {
						Log.e("parseLatestArticles", "JSON error");
					}
				}
				articlesList=this.articlesList;
		}
		
		return articlesList;
	}
	
public ArrayList<Article> parseLatestArticles(String response){
		
		ArrayList<Article> articlesList = null;
		this.articlesList=new ArrayList<Article>();
		entries = new JSONArray();
		
		if(response!=null){
			

				try {
					JSONObject top = new JSONObject(response);
					int statusCode = top.getInt("code");
					if(statusCode == 0){
						entries = top.getJSONArray("LatestArticles");
					}else{
						return articlesList;
					}
				} catch (JSONException e) {
					Log.e("parseLatestArticles", "JSON error");
				}
				
				int entries_length = entries.length();
				JSONObject oneObject = new JSONObject();
				for (int i = 0; i < entries_length; i++)
				{
					try {
						oneObject = entries.getJSONObject(i);
						Article temp=new Article();
						temp.setArticleId(oneObject.getLong("ArticleID"));
						temp.setArticleTitle(oneObject.getString("HeadLine"));
						// The response's IsLatest value is stored through setIsLast.
						temp.setIsLast(oneObject.getInt("IsLatest"));
						temp.setIssueDate(Utilities.dateToLong(oneObject.getString("IssueDate")));
						temp.setIssueId(oneObject.getInt("IssueID"));
						temp.setArticlePromo(oneObject.getString("PromoText"));
						temp.setPublicationId(oneObject.getInt("PublicationID"));
						temp.setPublicationTitle(oneObject.getString("PublicationName"));
						temp.setReleaseDate(Utilities.dateToLong(oneObject.getString("ReleaseDate")));
						temp.setThumbnailFile(oneObject.getString("Thumbnail"));
						this.articlesList.add(temp);
					} catch (JSONException e) {
						Log.e("parseLatestArticles", "JSON error");
					}
				}
				articlesList=this.articlesList;
		}
		
		return articlesList;
	}
	
public ArrayList<Article> parseMostPopularArticles(String response){
	
	ArrayList<Article> articlesList = null;
	this.articlesList=new ArrayList<Article>();
	entries = new JSONArray();
	
	if(response!=null){
		

			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if(statusCode == 0){
					// Reads the same "LatestArticles" array as the other parsers. The popular
					// marker is not read from the response; it is set to 1 for every article
					// returned here.
					entries = top.getJSONArray("LatestArticles");
				}else{
					return articlesList;
				}
			} catch (JSONException e) {
				Log.e("parseTopArticles", "JSON error");
			}
			
			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++)
			{
				try {
					oneObject = entries.getJSONObject(i);
					Article temp=new Article();
					temp.setArticleId(oneObject.getLong("ArticleID"));
					temp.setArticleTitle(oneObject.getString("HeadLine"));
					temp.setIsPopular(1);
					temp.setIssueDate(Utilities.dateToLong(oneObject.getString("IssueDate")));
					temp.setIssueId(oneObject.getInt("IssueID"));
					temp.setArticlePromo(oneObject.getString("PromoText"));
					temp.setPublicationId(oneObject.getInt("PublicationID"));
					temp.setPublicationTitle(oneObject.getString("PublicationName"));
					temp.setReleaseDate(Utilities.dateToLong(oneObject.getString("ReleaseDate")));
					temp.setThumbnailFile(oneObject.getString("Thumbnail"));
					this.articlesList.add(temp);
				} catch (JSONException e) {
					Log.e("parseTopArticles", "JSON error");
				}
			}
			articlesList=this.articlesList;
	}
	
	return articlesList;
}



public ArrayList<Article> parseTopArticles(String response){
	
	// Starts non-null, so an unreadable envelope gives an empty list; a null response or a
	// non-zero code gives null.
	ArrayList<Article> latesArticles = new ArrayList<Article>();
	JSONArray entries = new JSONArray();
	
	if(response==null){
		latesArticles = null;
	}else{

		try {
			JSONObject top = new JSONObject(response);
			int statusCode = top.getInt("code");
			if(statusCode == 0){
				entries = top.getJSONArray("NewsLetters");
			}else{
				return null;
			}
		} catch (JSONException e) {
			Log.e("parseTopArticles", "JSON error");
		}
		
		int entries_length = entries.length();
		JSONObject oneObject = new JSONObject();
		for (int i = 0; i < entries_length; i++)
		{
			try {
				oneObject = entries.getJSONObject(i);
				Article temp=new Article();
				// Top entries carry only id, access, publication and thumbnail, so title, promo
				// and dates stay unset, and the top marker is forced to 1.
				temp.setArticleId(oneObject.getLong("ArticleID"));
				temp.setHasAccess(oneObject.getInt("HasAccess"));
				temp.setIsTop(1);
				temp.setPublicationId(oneObject.getInt("PublicationID"));
				temp.setThumbnailFile(oneObject.getString("Thumbnail"));
				latesArticles.add(temp);
			} catch (JSONException e) {
				Log.e("parseTopArticles", "JSON error");
			}
		}
	}
	return latesArticles;
}

public Article parseArticleById(String response){
		
		// Created up front, so text that isn't JSON returns an Article with no fields set rather
		// than null.
		Article article = new Article();
		// Stays an empty object if the envelope fails, so the first getString below throws, the
		// second catch logs, and the bare Article is returned.
		JSONObject entryArticle = new JSONObject();
		
		if(response==null){
			article = null;
		}else{
			
				try {
					JSONObject top = new JSONObject(response);
					int statusCode = top.getInt("code");
					if(statusCode == 0){
						entryArticle = top.getJSONObject("Article");
					}else{
						return null;
					}
				} catch (JSONException e) {
					Log.e("parseTopArticles", "JSON error");
					}
				
				try{
					
					// Fields are set in order, and any missing key stops the rest. For example, a
					// missing HeadLine leaves the title, thumbnail and both dates unset, yet the
					// Article is still returned.
					article.setArticleText(entryArticle.getString("DocumentBody"));
					article.setArticleId(entryArticle.getLong("ArticleID"));
					article.setPublicationId(entryArticle.getInt("PublicationID"));
					article.setArticlePromo(entryArticle.getString("PromoText"));
					article.setPublicationTitle(entryArticle.getString("PublicationName"));
					article.setArticleTitle(entryArticle.getString("HeadLine"));
					article.setThumbnailFile(entryArticle.getString("Thumbnail"));
					article.setReleaseDate(Utilities.dateToLong(entryArticle.getString("ReleaseDate")));
					// This response carries no separate issue date, so ReleaseDate fills both the
					// release and the issue date.
					article.setIssueDate(Utilities.dateToLong(entryArticle.getString("ReleaseDate")));
				} catch (JSONException e) {
					Log.e("parseTopArticles", "JSON error");
				}
			}
		return article;
		}

// The issue date is supplied by the caller instead of being read from the response
public Article parseArticleById(String response, long issueDate){
	
	Article article = new Article();
	JSONObject entryArticle = new JSONObject();
	
	if(response==null){
		article = null;
	}else{
		
			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if(statusCode == 0){
					entryArticle = top.getJSONObject("Article"); 
				}else{
					return null;
				}
			} catch (JSONException e) {
				Log.e("parseTopArticles", "JSON error");
				}
			
			try{
				
				article.setArticleText(entryArticle.getString("DocumentBody"));
				article.setArticleId(entryArticle.getLong("ArticleID"));
				article.setPublicationId(entryArticle.getInt("PublicationID"));
				article.setArticlePromo(entryArticle.getString("PromoText"));
				article.setPublicationTitle(entryArticle.getString("PublicationName"));
				article.setArticleTitle(entryArticle.getString("HeadLine"));
				article.setThumbnailFile(entryArticle.getString("Thumbnail"));
				article.setReleaseDate(Utilities.dateToLong(entryArticle.getString("ReleaseDate")));
				// Set only if every earlier key was read; a missing key leaves the issue date
				// unset.
				article.setIssueDate(issueDate);
			} catch (JSONException e) {
				Log.e("parseTopArticles", "JSON error");
			}
		}
	return article;
	}



public ArrayList<Article> parseArticlesForStream(String response){
	
	ArrayList<Article> articlesList = null;
	this.articlesList=new ArrayList<Article>();
	entries = new JSONArray();
	
	if(response!=null){

			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if(statusCode == 0){
					entries = top.getJSONArray("LatestArticles");
				}else{
					return articlesList;
				}
			} catch (JSONException e) {
				Log.e("parseArticlesForStream", "JSON error");
			}
			
			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++)
			{
				try {
					oneObject = entries.getJSONObject(i);
					Article temp=new Article();
					temp.setArticleId(oneObject.getLong("ArticleID"));
					temp.setHasAccess(oneObject.getInt("HasAccess"));
					temp.setArticleTitle(oneObject.getString("HeadLine"));
					temp.setIssueId(oneObject.getInt("IssueID"));
					temp.setIssueDate(Utilities.dateToLong(oneObject.getString("IssueDate")));
					temp.setArticlePromo(oneObject.getString("PromoText"));
					temp.setPublicationId(oneObject.getInt("PublicationID"));
					temp.setPublicationTitle(oneObject.getString("PublicationName"));
					temp.setReleaseDate(Utilities.dateToLong(oneObject.getString("ReleaseDate")));
					// StreamID is read as a long; an element without it is dropped.
					temp.setStreamId(oneObject.getLong("StreamID"));
					temp.setThumbnailFile(oneObject.getString("Thumbnail"));
					this.articlesList.add(temp);
				} catch (JSONException e) {
					Log.e("parseArticlesForStream", "JSON error");
				}
			}
			articlesList=this.articlesList;
	}
	
	return articlesList;
}

public ArrayList<Article> parseArticlesForEISelect(String response){
	
	ArrayList<Article> articlesList = null;
	this.articlesList=new ArrayList<Article>();
	entries = new JSONArray();
	
	if(response!=null){
			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if(statusCode == 0){
					entries = top.getJSONArray("LatestArticles");
				}else{
					return articlesList;
				}
			} catch (JSONException e) {
				Log.e("parseArticlesForStream", "JSON error");
			}
			
			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++)
			{
				try {
					oneObject = entries.getJSONObject(i);
					Article temp=new Article();
					temp.setArticleId(oneObject.getLong("ArticleID"));
					temp.setHasAccess(oneObject.getInt("HasAccess"));
					temp.setArticleTitle(oneObject.getString("HeadLine"));
					temp.setIssueId(oneObject.getInt("IssueID"));
					temp.setIssueDate(Utilities.dateToLong(oneObject.getString("IssueDate")));
					temp.setArticlePromo(oneObject.getString("PromoText"));
					temp.setPublicationId(oneObject.getInt("PublicationID"));
					temp.setPublicationTitle(oneObject.getString("PublicationName"));
					temp.setReleaseDate(Utilities.dateToLong(oneObject.getString("ReleaseDate")));
					// NewsLetterID is read as a long; an element without it is dropped.
					temp.setNewsletterId(oneObject.getLong("NewsLetterID"));
					temp.setThumbnailFile(oneObject.getString("Thumbnail"));
					this.articlesList.add(temp);
				} catch (JSONException e) {
					Log.e("parseArticlesForStream", "JSON error");
				}
			}
			articlesList=this.articlesList;
	}
	
	return articlesList;
}

public ArrayList<Article> parseArticlesFromSearch(String response){
	
	ArrayList<Article> articlesList = null;
	this.articlesList=new ArrayList<Article>();
	entries = new JSONArray();
	
	if(response!=null){
			try {
				JSONObject top = new JSONObject(response);
				int statusCode = top.getInt("code");
				if(statusCode == 0){
					entries = top.getJSONArray("ArticleList");
				}else{
					return articlesList;
				}
			} catch (JSONException e) {
				Log.e("parseArticlesFromSearch", "JSON error");
			}
		
			int entries_length = entries.length();
			JSONObject oneObject = new JSONObject();
			for (int i = 0; i < entries_length; i++)
			{
				try {
					oneObject = entries.getJSONObject(i);
					
					Article temp=new Article();
					temp.setArticleId(oneObject.getLong("ArticleID"));
					temp.setPublicationTitle(oneObject.getString("PublicationName"));
					temp.setReleaseDate(Utilities.dateToLong(oneObject.getString("ReleaseDate")));
					// Search results carry only ReleaseDate, so it fills both dates; IssueID,
					// PublicationID and Thumbnail are not read.
					temp.setIssueDate(Utilities.dateToLong(oneObject.getString("ReleaseDate")));
					temp.setArticlePromo(oneObject.getString("PromoText"));
					temp.setHasAccess(oneObject.getInt("HasAccess"));
					temp.setArticleTitle(oneObject.getString("HeadLine"));
					this.articlesList.add(temp);
					
				} catch (JSONException e) {
					Log.e("parseArticlesFromSearch", "JSON error");
				}
			}
			articlesList= this.articlesList;
	}

	return articlesList;
}

}
