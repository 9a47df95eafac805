/*
 * Wraps each content endpoint of the service in one blocking method that may build a small JSON
 * body, posts it through the shared HttpConnector singleton under the endpoint's name, and hands
 * the raw reply to an EIContentParser to turn into domain objects. Network failures are caught and
 * logged, never rethrown. So the parser receives null whenever the post throws or the server
 * answers with a status other than 200. getStreamsAndRegions skips the parse step and returns the
 * raw text. Every call does its network I/O on the calling thread.
 */
package com.ei.android.utils;

import android.util.Log;

import com.ei.android.domain.EISelect;
import com.ei.android.domain.Issue;
import com.ei.android.domain.Publication;
import com.ei.android.domain.Topic;
import com.ei.android.processors.EIContentParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class EIManager {

    /**
     * These are endpoint names, not full URLs: HttpConnector appends each one as the last path
     * segment after its fixed service path and host.
     */
    private final String GET_PUBLICATIONS_URL = "GetPublications";
    private final String GET_LATEST_ISSUES_URL = "GetLatestIssues";
    private final String GET_STREAMS_URL = "GetStreams";
    private final String GET_EISELECT_URL = "GetEiSelects";
    private final String GET_EISELECT_INFO_URL = "GetCustomerNewLetterInfo";
    private final String UPDATE_EISELECT_INFO_URL = "UpdateEiSelectNewsLetter";
    private final String GET_TOPICS_URL = "GetTopics";

    /**
     * One parser is used for all calls on this instance. The connector is the process-wide object
     * that every other manager also gets from getInstance.
     */
    private EIContentParser parser;
    private HttpConnector httpConnector;

    public EIManager() {
        parser = new EIContentParser();
        httpConnector = HttpConnector.getInstance();
    }

    public ArrayList<Publication> getPublications() {

        String response = null;
        try {
            // An empty string is the body for endpoints that take no parameters; it still goes out
            // as a JSON-typed POST.
            response = httpConnector.sendPostRequest(GET_PUBLICATIONS_URL, "");
        } catch (ClientProtocolException exept) {
            Log.e("getPublications", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("getPublications", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("getPublications", "IOexeption");
        }
            // response is still null here if the post threw, so the parser is reached on both
            // success and failure.
            return parser.parsePublications(response);
    }

    public ArrayList<Issue> getLatestIssues(long pubId) {

        String response = null;
        JSONObject jObject = new JSONObject();
        try {
            // For pubId 42 this builds the body {"publicationID":42}. The key is a fixed non-null
            // name, so this put does not reach the JSONException branch.
            jObject.put("publicationID", pubId);
        } catch (JSONException exept1) {
            Log.e("GetLatestIssues", "JSON put error");
        }
        try {
            response = httpConnector.sendPostRequest(GET_LATEST_ISSUES_URL, jObject.toString());
        } catch (ClientProtocolException exept) {
            Log.e("GetLatestIssues", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("GetLatestIssues", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("GetLatestIssues", "IOexeption");
        }
        return parser.parseLatestIssues(response);
    }

    public String getStreamsAndRegions() {

        String response = null;
        try {
            response = httpConnector.sendPostRequest(GET_STREAMS_URL, "");
        } catch (ClientProtocolException exept) {
            Log.e("GetStreams", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("GetStreams", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("GetStreams", "IOexeption");
        }
        // The reply text is returned unparsed. Null means the request failed or was not answered
        // with 200, so callers must check it before use.
        return response;
    }

    public ArrayList<EISelect> getEISelects() {

        String response = null;
        try {
            response = httpConnector.sendPostRequest(GET_EISELECT_URL, "");
        } catch (ClientProtocolException exept) {
            Log.e("GetEISelects", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("GetEISelects", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("GetEISelects", "IOexeption");
        }
        return parser.parseEISelect(response);
    }

    public EISelect getCustomerNewLetterInfo(long eiSelectId) {

        String response = null;
        JSONObject jObject = new JSONObject();
        try {
            // Sends {"newsLetterID":<eiSelectId>} to the info endpoint, not to GetEiSelects.
            jObject.put("newsLetterID", eiSelectId);
        } catch (JSONException exept1) {
            Log.e("getCustomerNewLetterInfo", "JSON put error");
        }
        try {
            response = httpConnector.sendPostRequest(GET_EISELECT_INFO_URL, jObject.toString());
        } catch (ClientProtocolException exept) {
            Log.e("getCustomerNewLetterInfo", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("getCustomerNewLetterInfo", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("getCustomerNewLetterInfo", "IOexeption");
        }
        return parser.parseEISelectInfo(response);
    }

    public boolean updateCustomerNewLetterInfo(String json) {

        String response = null;

        try {
            // The caller's string becomes the body verbatim, so it must already be JSON in the
            // shape the update endpoint expects; nothing here checks it.
            response = httpConnector.sendPostRequest(UPDATE_EISELECT_INFO_URL, json);
        } catch (ClientProtocolException exept) {
            Log.e("getCustomerNewLetterInfo", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("getCustomerNewLetterInfo", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("getCustomerNewLetterInfo", "IOexeption");
        }
        return parser.parseEISelectInfoUpdate(response);
    }

    public ArrayList<Topic> getTopics(String streamIds) {

        String response = null;

        try {
            // streamIds is posted as the raw body rather than wrapped in a JSONObject, so the
            // caller supplies the complete JSON text.
            response = httpConnector.sendPostRequest(GET_TOPICS_URL, streamIds);
        } catch (ClientProtocolException exept) {
            Log.e("getCustomerNewLetterInfo", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("getCustomerNewLetterInfo", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("getCustomerNewLetterInfo", "IOexeption");
        }
        return parser.parseTopics(response);
    }
}
