/*
 * Fetches articles from a remote service: each public method packs its arguments into a JSONObject
 * and posts its string form to one named endpoint. It sends through the connector returned by
 * HttpConnector.getInstance() and passes the response text to the JsonArticleParser method that
 * matches that endpoint. The connector and parser are obtained once in the constructor and reused
 * by every call. Errors while building the body or sending it are logged and not rethrown, so a
 * failed request still reaches the parser, with null as its input.
 */
package com.ei.android.utils;

import android.util.Log;

import com.ei.android.domain.Article;
import com.ei.android.processors.JsonArticleParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleManager {
	
	/**
	 * Endpoint names passed as the first argument of sendPostRequest; each method below uses one
	 * of them, and both getArticleById overloads share GET_ARTICLES_BY_ID_URL.
	 */
	private final String GET_LATEST_ARTICLES_URL = "GetLatestArticles";
	private final String GET_MOST_POPULAR_ARTICLES_URL = "GetMostPopularArticles";
	private final String GET_ARTICLES_BY_ID_URL = "GetArticleById";
	private final String GET_ARTICLES_URL = "GetArticles";
	private final String GET_TOP_ARTICLES_URL = "GetTopArticles";
	private final String GET_ARTICLES_FOR_STREAM_URL ="GetArticlesForStream";
	private final String GET_ARTICLES_FOR_EISELECT_URI = "GetArticlesForEiNewsLetterID";
	
	
	private HttpConnector httpConnector;
	private JsonArticleParser parser;
	
	/**
	 * Both collaborators are set up here once, so an ArticleManager keeps no per-request state and
	 * each method builds its own body and response variables.
	 */
	public ArticleManager(){
		
		httpConnector = HttpConnector.getInstance();
		parser = new JsonArticleParser();
	}
	

	/**
	 * Get the latest articles
	 * 
	 * @param articleCount number of articles to request
	 * 
	 * @return articles
	 */
	public ArrayList<Article> getLatestArticles(int articleCount){
		
		// Starts null, so if the request throws, the parser returns null as for a failed request.
		String articleJson = null;
		// Built fresh for each call; its string form becomes the POST body, so articleCount 10
		// gives {"count":10}.
		JSONObject jObject = new JSONObject();
		
		// A failed put is only logged; the request is still sent with whatever keys were added
		// before the failure.
		try {
			jObject.put("count", articleCount);
		} catch (JSONException e) {
			Log.e("getLatestArticles", "JSON put error");
		}
		
		// IOException is caught last because ClientProtocolException is one of its subclasses;
		// catching IOException first would make the later catch unreachable and stop compilation.
		try {
			articleJson = httpConnector.sendPostRequest(GET_LATEST_ARTICLES_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("getLatestArticles", "Client Protocol exeption");
		} catch (URISyntaxException e) {
			Log.e("getLatestArticles", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getLatestArticles", "IOExeptionr");
		}
		
		return parser.parseLatestArticles(articleJson);
	}
	
	/**
	 * Get the top articles for a specified publication and issue
	 * 
	 * @param publicationId
	 * @param issueId
	 * @param articleCount number of articles to request
	 * 
	 * @return articles
	 */
	public ArrayList<Article> getTopArticles(int publicationId, int issueId, int articleCount){
	
		String articleJson = null;
		JSONObject jObject = new JSONObject();
		
		try {
			// Keys use capitalised ID suffixes unlike the parameter names: publicationId 3,
			// issueId 12 and articleCount 5 send publicationID 3, issueID 12 and numberOfArticles
			// 5.
			jObject.put("publicationID", publicationId);
			jObject.put("issueID", issueId);
			jObject.put("numberOfArticles", articleCount);
			
		} catch (JSONException e) {
			Log.e("getTopArticles", "JSON put error");
		}
		
		try {
			articleJson = httpConnector.sendPostRequest(GET_TOP_ARTICLES_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("getTopArticles", "Client Protocol exeption");
		} catch (URISyntaxException e) {
			Log.e("getTopArticles", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getTopArticles", "IOExeptionr");
		}
		
		return parser.parseTopArticles(articleJson);
		
	}
	
	/**
	 * Get the most popular Articles
	 * 
	 * @return articles
	 */
	public ArrayList<Article> GetMostPopularArticles(){
		
		String articleJson = null;
		
		try {
			// No parameters are sent here, so no JSONObject is built and the body is an empty
			// string rather than {}.
			articleJson = httpConnector.sendPostRequest(GET_MOST_POPULAR_ARTICLES_URL, "");
		} catch (ClientProtocolException e) {
			Log.e("getTopArticles", "Client Protocol exeption");
		} catch (URISyntaxException e) {
			Log.e("getTopArticles", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getTopArticles", "IOExeptionr");
		}
		return parser.parseMostPopularArticles(articleJson);
		
	}
	
	/**
	 * Get article list for the specified publication and issue
	 * 
	 * @param publicationId
	 * @param issueId
	 * 
	 * @return articles
	 */
	public ArrayList<Article> getArticles(int publicationId, int issueId){
	
		String articleJson = null;
		JSONObject jObject = new JSONObject();
		
		try {
			// Same two keys as getTopArticles, with no article count sent.
			jObject.put("publicationID", publicationId);
			jObject.put("issueID", issueId);
		} catch (JSONException e) {
			Log.e("getTopArticles", "JSON put error");
		}
		
		try {
			articleJson = httpConnector.sendPostRequest(GET_ARTICLES_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("getTopArticles", "Client Protocol exeption");
		} catch (URISyntaxException e) {
			Log.e("getTopArticles", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getTopArticles", "IOExeptionr");
		}
		

		return parser.parseArticles(articleJson);
	}
	
	/**
	 * Get full article text for a specified article
	 * 
	 * @param articleId
	 * 
	 * @return article
	 */
	public Article getArticleById(int articleId){
		
		String articleJson = null;
		JSONObject jObject = new JSONObject();
		
		try {
			jObject.put("articleID", articleId);
		} catch (JSONException e) {
			Log.e("getArticleById", "JSON put error");
		}
		
		try {
			articleJson = httpConnector.sendPostRequest(GET_ARTICLES_BY_ID_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("getArticleById", "Client Protocol exeption");
		} catch (URISyntaxException e) {
			Log.e("getArticleById", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getArticleById", "IOExeptionr");
		}
		
		return parser.parseArticleById(articleJson);
		
	}
    /**
     * Sends exactly the same request as getArticleById(int); issueDate never goes to the server
     * and is handed only to the parser's two-argument parseArticleById.
     */
    public Article getArticleById(int articleId, long issueDate){
		
		String articleJson = null;
		JSONObject jObject = new JSONObject();
		
		try {
			jObject.put("articleID", articleId);
		} catch (JSONException e) {
			Log.e("getArticleById", "JSON put error");
		}
		
		try {
			articleJson = httpConnector.sendPostRequest(GET_ARTICLES_BY_ID_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("getArticleById", "Client Protocol exeption");
		} catch (URISyntaxException e) {
			Log.e("getArticleById", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getArticleById", "IOExeptionr");
		}
		
		return parser.parseArticleById(articleJson, issueDate);
		
		
		
			
	}
	
	public ArrayList<Article> getArticlesForStream(int streamId, int period, int pageNumber){
	
		String articleJson = null;
		JSONObject jObject = new JSONObject();
		
		try {
			// streamId 7, period 30 and pageNumber 2 give a body with pageNumber 2, period 30 and
			// streamID 7.
			jObject.put("pageNumber", pageNumber);
			jObject.put("period", period);
			jObject.put("streamID", streamId);
		} catch (JSONException e) {
			Log.e("getArticlesForStream", "JSON put error");
		}
		
		try {
			articleJson = httpConnector.sendPostRequest(GET_ARTICLES_FOR_STREAM_URL, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("getArticlesForStream", "Client Protocol exeption");
		} catch (URISyntaxException e) {
			Log.e("getArticlesForStream", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getArticlesForStream", "IOExeptionr");
		}
		
		
		return parser.parseArticlesForStream(articleJson);
		
		
	}
	
	public ArrayList<Article> getArticlesForEISelect(int selectID){

		String articleJson = null;
		JSONObject jObject = new JSONObject();
		
		try {
			// The selectID argument is sent under the key newsLetterID.
			jObject.put("newsLetterID", selectID);
		} catch (JSONException e) {
			Log.e("getArticlesForEISelect", "JSON put error");
		}
		
		try {
			articleJson = httpConnector.sendPostRequest(GET_ARTICLES_FOR_EISELECT_URI, jObject.toString());
		} catch (ClientProtocolException e) {
			Log.e("getArticlesForEISelect", "Client Protocol exeption");
		} catch (URISyntaxException e) {
			Log.e("getArticlesForEISelect", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getArticlesForEISelect", "IOExeptionr");
		}
		
		return parser.parseArticlesForEISelect(articleJson);	
	}
	
}
