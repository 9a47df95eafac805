/*
 * Parses a subscriptions reply into Subscription objects. It takes each entry's expiry date, trial
 * flag and publication name from the "Subscriptions" array. It returns null for a null string or a
 * nonzero "code". Malformed JSON or a missing array gives an empty list, and a malformed entry is
 * logged and dropped.
 */
package com.ei.android.processors;

import android.util.Log;

import com.ei.android.domain.Subscription;
import com.ei.android.utils.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSubscriptionParser {
	
	private ArrayList<Subscription> subscriptions;
	private JSONArray entries;
	
	public ArrayList<Subscription> parseSubscriptions(String jsonString) {
		ArrayList<Subscription> ar = null;
		
		this.subscriptions = new ArrayList<Subscription>();
		this.entries = new JSONArray();
		
		if(jsonString != null){
			try {
				final JSONObject jSubscriptions = new JSONObject(jsonString);
				
				// A nonzero code returns null at once. A missing code key throws instead and falls
				// through with no entries.
				if (!(jSubscriptions.getInt("code") == 0)){
					return ar;
				}
				
				this.entries = jSubscriptions.getJSONArray("Subscriptions");
				
			} catch (JSONException e1) {
				Log.e("parseSubscriptions", "JSON error");
			}
			
			final int l = this.entries.length();
			JSONObject jSubscriptionsValue = new JSONObject();
			
			for(int i=0; i<l; i++){
				try {
					jSubscriptionsValue = this.entries.getJSONObject(i);
					
					final Subscription s = new Subscription();
					// An empty ExpirationDate is stored as 0L instead of being passed to
					// dateToLong. If the key is missing, getString throws and the whole entry is
					// skipped.
					if (jSubscriptionsValue.getString("ExpirationDate").equals("")){
						s.setExpirationDate(0L);
					} else {
						s.setExpirationDate(Utilities.dateToLong(jSubscriptionsValue.getString("ExpirationDate")));
					}
					// getBoolean also accepts the strings "true" and "false"; any other value
					// throws and drops this subscription.
					s.setIsTrial(jSubscriptionsValue.getBoolean("IsTrial"));
					s.setSubscriptionName(jSubscriptionsValue.getString("PublicationName"));
					this.subscriptions.add(s);
					
				} catch (JSONException e) {
					Log.e("parseSubscriptions", "JSON error");
				}
			}
			ar = this.subscriptions;
		}
		
		return ar;
	}

}
