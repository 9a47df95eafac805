/*
 * Turns a JSON server reply into a list of SearchParameter items and tags each one with a
 * localized group label chosen by the SearchGroup argument. The reply's "Data" array is walked
 * item by item. An item that fails to parse is logged and skipped. The method returns null for a
 * null string or a nonzero "code", and otherwise returns the built list, which may be empty.
 */
package com.ei.android.processors;

import android.content.res.Resources;
import android.util.Log;

import com.ei.android.App;
import com.ei.android.R;
import com.ei.android.domain.SearchParameter;
import com.ei.android.enums.SearchGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSearchParametersParser {
	
	private ArrayList<SearchParameter> searchParametersList;
	private JSONArray entries;
	
	public ArrayList<SearchParameter> parseParametrsForSearch (String jsonString, SearchGroup type){
		
		final Resources res = App.getInstance().getResources();
		ArrayList<SearchParameter> ar = null;
		
		// Both fields are reset on every call, so reusing one parser never carries items over from
		// an earlier reply.
		this.searchParametersList = new ArrayList<SearchParameter>();
		this.entries = new JSONArray();
		
		if(jsonString != null){
			try {
				final JSONObject jSearchParamter = new JSONObject(jsonString);
				// Only code 0 lets parsing go on. If "code" or "Data" is missing, the catch below
				// runs and entries stays the empty array, so the result is an empty list rather
				// than null.
				if (!(jSearchParamter.getInt("code") == 0)){
					return ar;
				}
				this.entries = jSearchParamter.getJSONArray("Data");
			} catch (JSONException e1) {
				Log.e("parseParametrsForSearch", "JSON error1: " + e1.getMessage());
			}
			
			final int l = this.entries.length();
			JSONObject jSearchParamterValue = new JSONObject();
			
			//traverse the elements and form SearchParameter objects
			for(int i=0; i<l; i++){
				try {
					jSearchParamterValue = this.entries.getJSONObject(i);
					final SearchParameter sp = new SearchParameter();
					// Id and Title are required: if either is missing, the item is skipped in full
					// and is not added half-filled.
					sp.setSearchParameterId(jSearchParamterValue.getInt("Id"));
					sp.setName(jSearchParamterValue.getString("Title"));
					sp.setIsSelected(false);
				
					// A SearchGroup value outside these four cases leaves the group unset.
					switch (type) {
						case NEWSLETTERS:
							sp.setGroup(res.getString(R.string.param_search_newsletters));
							break;
						case COUNTRIES:
							sp.setGroup(res.getString(R.string.param_search_countries));
							break;
						case COMPANIES:
							sp.setGroup(res.getString(R.string.param_search_companies));
							break;
						case ENERGY_TOPICS:
							sp.setGroup(res.getString(R.string.param_search_energy_topics));
							break;
					}
					 
					this.searchParametersList.add(sp);
				} catch (JSONException e) {
					Log.e("parseParametrsForSearch", "JSON error2: " + e.getMessage());
				}
			}
			ar = this.searchParametersList;
		}
		return ar;
	}

}
