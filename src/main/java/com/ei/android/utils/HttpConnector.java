/*
 * Holds one Apache HttpClient for the whole app and turns an endpoint name plus a body string into
 * a JSON POST against a fixed host, port and service path, returning the reply body as text.
 * sendPostRequest builds the request, executePostRequest sends it and decides whether to read it,
 * and readHttpResponse drains the entity into a string. A reply is returned only for status 200;
 * any other status, and any exception thrown while executing, give null instead. The client sits
 * behind a thread-safe connection manager, so all managers sharing getInstance also share one
 * connection pool.
 */
package com.ei.android.utils;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpConnector {
    private static final String TAG = HttpConnector.class.getSimpleName();
    private static HttpConnector instance = null;

    private HttpClient mClient;

    private final String BASE_URL = "content.example";
    private final String SUB_URL = "/wpsservice.svc/";

    private HttpConnector(){
        // 600000 ms is ten minutes. It applies both to opening a connection and to each wait for
        // socket data, so a stalled request can block its caller that long.
        final int TIME_OUT = 600000;
        /*default port*/
        int port = 888;
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, TIME_OUT);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Registers plain HTTP with 888 as its default port; the target host in executePostRequest
        // names the same port explicitly.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), port));
        // A ThreadSafeClientConnManager lets several threads run requests on the one shared client
        // at the same time.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        mClient = new DefaultHttpClient(manager, params);

    }

    /**
     * Creates the connector on the first call and returns that same object on every later call.
     */
    public static HttpConnector getInstance() {
        if (instance == null) {
            instance = new HttpConnector();
        }
        return instance;
    }

    public String sendPostRequest(String link, String body) throws URISyntaxException, ClientProtocolException, IOException {
        String response = null;
        Uri.Builder ub = new Uri.Builder();
        // Only the path is set here; scheme, host and port come from the HttpHost in
        // executePostRequest. A link of GetTopics yields the request path
        // /wpsservice.svc/GetTopics.
        ub.path(SUB_URL);
        ub.appendPath(link);
        HttpPost httpPost = new HttpPost(ub.build().toString());

        // The body is encoded as UTF-8 and labelled application/json; an empty body still sends a
        // zero-length entity.
        StringEntity sEntity = new StringEntity(body, HTTP.UTF_8);
        httpPost.setEntity(sEntity);
        httpPost.setHeader("Content-Type", "application/json");
        response = executePostRequest(httpPost);
        Log.e("HTTP: sendPostRequest = " , response + "|");
        return response;
    }

    private String executePostRequest(HttpPost httpPost) throws IOException{
        String responseString = null;
        boolean isReadyForResponseReading = false;
        HttpEntity httpEntity = null;
        // Host and port are fixed here and combined with the relative path that sendPostRequest
        // built.
        HttpHost targetHost = new HttpHost(BASE_URL, 888, "http");
        try {
            HttpResponse response = mClient.execute(targetHost, httpPost);
            // The entity is consumed in finally, so a connection is released whatever the status.
            httpEntity = response.getEntity();
            isReadyForResponseReading = httpEntity != null;

            Log.v("Server response Code", response.getStatusLine().getStatusCode()+"");
            Log.v("Server Reason Phrase",response.getStatusLine().getReasonPhrase()+"");
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Only a 200 reply is read. For any other status responseString stays null, which
                // callers cannot tell apart from a network failure.
                responseString = readHttpResponse(response);
            }
        } catch (Exception e) {
            // Every exception from execute or from reading is swallowed here and surfaces as a
            // null return. Only an IOException from consuming the entity in finally can still
            // propagate to the caller.
            e.printStackTrace();
        } finally {
            if (isReadyForResponseReading) {
                httpEntity.consumeContent();
            }
        }
        Log.e("HTTP: executePostRequest = " , responseString + "|");
        return responseString;

    }

    private String readHttpResponse(HttpResponse httpResponse){
        StringBuffer result = new StringBuffer("");
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            String line = "";
            while((line = bufferedReader.readLine()) != null){
                // Lines are rejoined with \n, so line endings are normalised and a trailing
                // newline is always added. A body a\r\nb comes back as a\nb\n, and an empty body
                // as an empty string.
                result.append(line).append("\n");
            }

        } catch (IOException exeption) {
            exeption.printStackTrace();
            // A body cut off while reading is a failed request, not a shorter answer.
            return null;
        } finally {
            try {
                if (bufferedReader != null) {
                    // Closing the reader closes the entity stream. A failure to close is only
                    // logged and does not change the result.
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e("HTTP: readHttpResponse = " , result.toString() + "|");
        return result.toString();
    }
}
