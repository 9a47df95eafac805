/*
 * Handles two kinds of request through the shared connector: lists of selectable search parameters
 * for one SearchGroup, and the article search itself. Each parameter group maps to its own
 * endpoint, and a successful raw reply is stored in the shared preferences manager under that
 * group before being parsed. Searches post a caller-built JSON object and parse the reply into
 * articles. Failed requests are only logged, and the parsers then receive null.
 */
package com.ei.android.utils;

import android.preference.PreferenceManager;
import android.util.Log;

import com.ei.android.App;
import com.ei.android.core.SettingsPreferencesManager;
import com.ei.android.domain.Article;
import com.ei.android.domain.SearchParameter;
import com.ei.android.enums.SearchGroup;
import com.ei.android.processors.JsonArticleParser;
import com.ei.android.processors.JsonSearchParametersParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class SearchManager {
    private final String SEARCH_URL = "Search";
    private final String GET_PUBLICATIONS_FOR_SEARCH = "GetPublicationsForSearch";
    private final String GET_COUNTRIES_FOR_SEARCH = "GetCountriesForSearch";
    private final String GET_COMPANIES_FOR_SEARCH = "GetCompaniesForSearch";
    private final String GET_CATEGORIES_FOR_SEARCH = "GetCategoriesForSearch";

    private HttpConnector httpConnector;
    private JsonSearchParametersParser parserSearchParameters;
    private JsonArticleParser parserArticles;
    private SettingsPreferencesManager settingsPreferencesManager;

    public SearchManager()
    {
        httpConnector = HttpConnector.getInstance();
        parserSearchParameters = new JsonSearchParametersParser();
        parserArticles = new JsonArticleParser();
        settingsPreferencesManager = SettingsPreferencesManager.getInstance(PreferenceManager.getDefaultSharedPreferences(App.getInstance()));

    }

    public ArrayList<SearchParameter> getParametersForSearch(SearchGroup searchGroup) {

        String response = null;
        JSONObject jObject = new JSONObject();

        try {
            // Each group has its own endpoint and none of them takes a body. A group not listed in
            // this switch sends nothing and leaves response null.
            switch (searchGroup){
                case NEWSLETTERS:
                    response = httpConnector.sendPostRequest(GET_PUBLICATIONS_FOR_SEARCH, "");
                    break;
                case COMPANIES:
                    response = httpConnector.sendPostRequest(GET_COMPANIES_FOR_SEARCH, "");
                    break;
                case COUNTRIES:
                    response = httpConnector.sendPostRequest(GET_COUNTRIES_FOR_SEARCH, "");
                    break;
                case ENERGY_TOPICS:
                    response = httpConnector.sendPostRequest(GET_CATEGORIES_FOR_SEARCH, "");
                    break;
            }
        } catch (ClientProtocolException exept) {
            Log.e("getParametersForSearch", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("getParametersForSearch", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("getParametersForSearch", "IOExeptionr");
        }
        // Only a real reply is stored, so a failed request does not touch the saved response for
        // this group.
        if (response != null) {
            settingsPreferencesManager.setResponseForSearchParametersByCategory(searchGroup, response);
        }
        // The group is passed on so the parser can read the reply for that kind of parameter; this
        // call also runs when response is null.
        return parserSearchParameters.parseParametrsForSearch(response, searchGroup);
    }

    /**
     * jsonObj must be non-null because it is serialized for logging before the request. Its text
     * becomes the request body unchanged.
     */
    public ArrayList<Article> search(JSONObject jsonObj) {

        Log.e("DDDDDDCCCCCCCCCCh", jsonObj.toString());
        ArrayList<Article> aList = new ArrayList<Article>();
        String response = null;
        try {
            response = httpConnector.sendPostRequest(SEARCH_URL, jsonObj.toString());
        } catch (ClientProtocolException e) {
            Log.e("ClientProtocolException", e.getMessage());
        } catch (URISyntaxException e) {
            Log.e("URISyntaxException", e.getMessage());
        } catch (IOException e) {
            Log.e("IOException", e.getMessage());
        }


        Log.e("RRRRRRRRRRRRRRRR", "RESPONSE = " + response);
        // response is null if the post threw or the server did not answer with 200; the parser is
        // called either way.
        return parserArticles.parseArticlesFromSearch(response);
    }
}
