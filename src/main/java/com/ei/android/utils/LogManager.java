/*
 * Reports a stored list of article ids to the service: it reads the ids string from the shared
 * preferences manager, wraps it as {"ids": ...}, posts it to the log endpoint, and reports whether
 * the server answered with code 0.
 */
package com.ei.android.utils;

import android.preference.PreferenceManager;
import android.util.Log;

import com.ei.android.App;
import com.ei.android.core.SettingsPreferencesManager;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
    private final String SEARCH_URL = "AddArticlesToLog";
    private HttpConnector httpConnector;
    private SettingsPreferencesManager settingsPreferencesManager;

    public LogManager()
    {
        httpConnector = HttpConnector.getInstance();
        settingsPreferencesManager = SettingsPreferencesManager.getInstance(PreferenceManager.getDefaultSharedPreferences(App.getInstance()));
    }

    public boolean addArticlesToLog()
    {
        String response = "";
        JSONObject articlesIds = new JSONObject();

        // The stored value must be non-null. An empty string means there is nothing to report, so
        // the method returns false without any request.
        String strArticlesIdsToLog = settingsPreferencesManager.getStringArticlesIdsToLog();
        if(strArticlesIdsToLog.length()>0)
        {
            try {
                // The ids travel as one string value, not a JSON array, in whatever format the
                // preferences manager stored them.
                articlesIds.put("ids", strArticlesIdsToLog);
            } catch (JSONException e) {
                Log.e("JSONException", e.getMessage());
            }

            try {
                response = httpConnector.sendPostRequest(SEARCH_URL, articlesIds.toString());
            } catch (ClientProtocolException e) {
                Log.e("ClientProtocolException", e.getMessage());
            } catch (URISyntaxException e) {
                Log.e("URISyntaxException", e.getMessage());
            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
            }

            if (response != null) {
                Log.e("LLLLLLLLLLLLLLLog", "RESPONSE = " + response.toString());
            }
            // response is null when the connector got no 200 reply, and stays the initial empty
            // string if the post threw. Both cases reach parseResponse and yield false.
            return parseResponse(response);
        }
        return false;
    }

    /**
     * Returns true only for a JSON object whose integer code field is 0. Null, non-JSON text, a
     * missing code or any other value give false: {"code":0} is true and {"code":1} is false.
     */
    private boolean parseResponse(String response)
    {
        boolean result = false;
        if(response == null)
            return result;
        try {
            JSONObject obj = new JSONObject(response);
            int code = obj.getInt("code");
            if(code == 0)
                result = true;

        } catch (JSONException e) {
            Log.e("parseResponse", "JSON error");
        }
        return result;
    }
}
