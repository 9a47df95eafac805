package com.ei.android.utils;

import android.util.Log;

import com.ei.android.domain.Subscription;
import com.ei.android.processors.JsonSubscriptionParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class SubscriptionManager {
	
	private final String GET_SUBSCRIPTION_INFO_URL = "GetSubscriptionInfo";
	private HttpConnector httpConnector;
	private JsonSubscriptionParser parser;
	
	public SubscriptionManager() {
		httpConnector = HttpConnector.getInstance();
		parser = new JsonSubscriptionParser();
	}

	/**
	 * Method gets the user subscriptions
	 * @return ArrayList<Subscription> - list of subscriptions
	 */
	public ArrayList<Subscription> getSubscriptions() {
		// The request body is empty. If the request throws or sendPostRequest returns null, the
		// parser receives null.
		String response = null;
	    try {
	    	response = httpConnector.sendPostRequest(GET_SUBSCRIPTION_INFO_URL, "");
	    }catch (ClientProtocolException e) {
	    	Log.e("getTopArticles", "Client Protocol exeption");	
		} catch (URISyntaxException e) {
			Log.e("getTopArticles", "URI Syntax exeption");
		} catch (IOException e) {
			Log.e("getTopArticles", "IOExeptionr");
		}  

	    return parser.parseSubscriptions(response);
	}

}
