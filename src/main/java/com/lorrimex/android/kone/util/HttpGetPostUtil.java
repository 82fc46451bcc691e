/*
 * Routes GET and POST requests through one shared android-async-http AsyncHttpClient, plus a
 * blocking SyncHttpClient used by getSync. Both are built once, when the class loads, with an 8000
 * ms timeout that the two setters can change for every later request.
 */
package com.lorrimex.android.kone.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpGetPostUtil {
    private static AsyncHttpClient client;
    private static SyncHttpClient syncHttpClient;
    static {
        // Static fields mean every caller shares these two clients and their settings.
        client = new AsyncHttpClient();
        client.setTimeout(8 * 1000);
        syncHttpClient = new SyncHttpClient();
        syncHttpClient.setTimeout(8 * 1000);
    }

    public static void get(String url, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        client.get(url, asyncHttpResponseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        client.get(url, params, asyncHttpResponseHandler);
    }

    /**
     * The JsonHttpResponseHandler overloads hand off to the same client calls; the handler type
     * decides how the response body is delivered.
     */
    public static void get(String url, JsonHttpResponseHandler asyncHttpResponseHandler) {
        client.get(url, asyncHttpResponseHandler);
    }


    public static void get(String url, RequestParams params, JsonHttpResponseHandler asyncHttpResponseHandler) {
        client.get(url, params, asyncHttpResponseHandler);
    }


    public static void post(String url, RequestParams params, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        client.post(url, params, asyncHttpResponseHandler);
    }

    public static void post(String url, RequestParams params, JsonHttpResponseHandler asyncHttpResponseHandler) {
        client.post(url, params, asyncHttpResponseHandler);
    }

    public static void post(String url, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        client.post(url, asyncHttpResponseHandler);
    }
    
    /**
     * Runs on the caller's thread and returns only after the handler has been called.
     */
    public static void getSync(String url, RequestParams params, JsonHttpResponseHandler asyncHttpResponseHandler) {
    	syncHttpClient.get(url, params, asyncHttpResponseHandler);
    }
    /**
     * Exposes the shared async client, so changes made through it reach every later request from
     * this class.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Takes milliseconds and affects only the async client; the sync client keeps its own value.
     */
    public static void setTimeOut(int timeOut) {
        client.setTimeout(timeOut);
    }
    
    public static void setTimeOutSync(int timeOut) {
    	syncHttpClient.setTimeout(timeOut);
    }

}
