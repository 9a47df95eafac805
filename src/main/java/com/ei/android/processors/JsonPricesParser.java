/*
 * Converts a prices response into Price objects. A null response or a non-zero integer "code"
 * gives null, and an unreadable envelope gives an empty list. Each element of "Prices" becomes one
 * Price, which is logged and dropped if any of its seven keys is missing or unreadable.
 */
package com.ei.android.processors;

import android.util.Log;

import com.ei.android.domain.Price;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonPricesParser {
	/**
	 * The same list that parsePrices returns; each call assigns a new list rather than clearing
	 * it.
	 */
	private ArrayList<Price> pricesList;
	private JSONArray entries;
	
	public JsonPricesParser(){
		super();
	}
	
	public ArrayList<Price> parsePrices(String response){
		ArrayList<Price> pricesList = null;
		this.pricesList=new ArrayList<Price>();
		entries = new JSONArray();
		
		if(response!=null){
			
				try {
					JSONObject top = new JSONObject(response);
					int statusCode = top.getInt("code");
					if(statusCode == 0){
						entries = top.getJSONArray("Prices");
					}else{
						return pricesList;
					}
				} catch (JSONException e) {
					Log.e("parsePrices", "JSON error");
				}
						
				int entries_length = entries.length();
				JSONObject oneObject = new JSONObject();
				for (int i = 0; i < entries_length; i++)
				{
					try {
						oneObject = entries.getJSONObject(i);
						Price temp=new Price();
						temp.setPriceID(oneObject.getInt("PriceID"));
						temp.setCategory(oneObject.getString("Category"));
						temp.setLastPrice(oneObject.getString("LastPrice"));
						// Only PriceID is numeric; the other values, including ModifiedDate, stay
						// as the text received.
						temp.setModifiedDate(oneObject.getString("ModifiedDate"));
						temp.setPriceChange(oneObject.getString("PriceChange"));
						temp.setPriceItem(oneObject.getString("PriceItem"));
						temp.setPriceType(oneObject.getString("PriceType"));
						this.pricesList.add(temp);
						} catch (JSONException e) {
						Log.e("parsePrices", "JSON error");
					}
				}
				pricesList=this.pricesList;
		}
		return pricesList;
	}

}
