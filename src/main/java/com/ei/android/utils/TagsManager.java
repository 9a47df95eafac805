/*
 * Fetches the most-used tags for a dropdown by posting a view type and a period to the
 * GetTopTagsForDropdown endpoint through the shared HttpConnector. The raw reply text goes
 * straight to JsonWordCloudTagsParser, which builds the TagWordCloud list. Transport exceptions
 * are logged and swallowed, so the parser must cope with a null reply.
 */
package com.ei.android.utils;

import android.util.Log;

import com.ei.android.domain.TagWordCloud;
import com.ei.android.processors.JsonWordCloudTagsParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsManager {
	private final String GET_TOP_TAGS_FOR_DROPDOWN = "GetTopTagsForDropdown";

	private HttpConnector httpConnector;
	private JsonWordCloudTagsParser parserWordCloudTags;
		
	/**
	 * Each manager gets the connector singleton but creates its own parser instance.
	 */
	public TagsManager(){
		httpConnector = HttpConnector.getInstance();
		parserWordCloudTags = new JsonWordCloudTagsParser();

	}
	
	/**
	 * Method get top tags from tags' cloud
	 */

    public ArrayList<TagWordCloud> getTopTagsForDropdown(String tagType, String period) {
        ArrayList<TagWordCloud> tagList = new ArrayList<TagWordCloud>();
        String response = null;
        // The body is {"view": tagType, "period": period}. Whatever response holds afterwards goes
        // straight to parseTags, which is null if the request threw.
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("view", tagType);
            jObject.put("period", period);
        } catch(JSONException ex) {
            Log.e("Error getTopTagsForDropdown()", ex.getMessage());
        }
        try {
            response = httpConnector.sendPostRequest(GET_TOP_TAGS_FOR_DROPDOWN, jObject.toString());
            // This logs the raw body, or "null" when sendPostRequest returned null.
            Log.e("TagWordCloud RRRRRRRRRRRRRRRR","RESPONSE = " + response);
        } catch (ClientProtocolException e) {
            Log.e("ClientProtocolException", e.getMessage());
        } catch (URISyntaxException e) {
            Log.e("URISyntaxException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }
        return parserWordCloudTags.parseTags(response);
    }


	   
}
