/*
 * Parses a tag reply into TagWordCloud objects, each with an id, a name and a type id, taken from
 * the "TagsInfo" array. It follows the same contract as the other parsers: null in or a nonzero
 * "code" gives null, and otherwise it returns a list of the entries that parsed.
 */
package com.ei.android.processors;

import android.util.Log;

import com.ei.android.domain.TagWordCloud;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWordCloudTagsParser {
	
	private ArrayList<TagWordCloud> tagsList;
	private JSONArray entries;
	
	///Parsing the tags from JSON string after server request
	public ArrayList<TagWordCloud> parseTags (String jsonString) {
		
		ArrayList<TagWordCloud> ar = null;
		
		this.tagsList = new ArrayList<TagWordCloud>();
		this.entries = new JSONArray();
		
		if(jsonString != null){
			try {
				final JSONObject jTagList = new JSONObject(jsonString);
				
				// A missing "TagsInfo" array ends in the catch with entries still empty, so the
				// caller gets an empty list rather than null.
				if (!(jTagList.getInt("code") == 0)){
					return ar;
				}
				
				this.entries = jTagList.getJSONArray("TagsInfo");
				
			} catch (JSONException e1) {
				Log.e("parseTags", "JSON error");
			}
			
			final int l = this.entries.length();
			JSONObject jTagListValue = new JSONObject();
			
			///Instantiate TagWordCloud object
			for(int i=0; i<l; i++){
				try {
					// If TagID, TagName or TagTypeID is missing, or TagID or TagTypeID is not an
					// int, the whole tag is skipped.
					jTagListValue = this.entries.getJSONObject(i);
					final TagWordCloud twc = new TagWordCloud();
					twc.setTagID(jTagListValue.getInt("TagID"));
					twc.setTagName(jTagListValue.getString("TagName"));
					twc.setTagTypeID(jTagListValue.getInt("TagTypeID"));
					
					this.tagsList.add(twc);
					
				} catch (JSONException e) {
					Log.e("parseTags", "JSON error");
				}
			}
			ar = this.tagsList;
		}
		return ar;
	}
}
