/*
 * Fetches prices by posting an empty body to the prices endpoint through the shared connector and
 * parsing the reply with JsonPricesParser. Failures are only logged, and the parser then receives
 * null.
 */
package com.ei.android.utils;

import android.util.Log;

import com.ei.android.domain.Price;
import com.ei.android.processors.JsonPricesParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

public class PriceManager {
    private final String GET_PRICES_URL = "GetPrices";

    private HttpConnector httpConnector;
    private JsonPricesParser parser;

    public PriceManager() {
        httpConnector = HttpConnector.getInstance();
        parser = new JsonPricesParser();
    }

    public ArrayList<Price> getAllPrices() {

        String response = null;
        JSONObject jObject = new JSONObject();

        try {
            // An empty body is posted, so the request carries no selection. A failed or non-200
            // request leaves response null for the parser.
            response = httpConnector.sendPostRequest(GET_PRICES_URL, "");
        } catch (ClientProtocolException exept) {
            Log.e("getPrices", "Client Protocol exeption");
        } catch (URISyntaxException exept) {
            Log.e("getPrices", "URI Syntax exeption");
        } catch (IOException exept) {
            Log.e("getPrices", "IOExeptionr");
        }

        return parser.parsePrices(response);
    }
}
