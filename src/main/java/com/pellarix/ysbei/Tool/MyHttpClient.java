/*
 * Sends every form post through one shared AsyncHttpClient, logging the URL and parameters first.
 * Results go to the caller's handler.
 */
package com.pellarix.ysbei.Tool;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.pellarix.ysbei.globle.Urls;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

/**
 * Posts a request to the server: the map goes form-encoded to Urls.ROOT_URL + code.
 */
public class MyHttpClient {
    /**
     * Static and shared, so the 30-second timeout set below applies to every request made through
     * post.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(30 * 1000);
    }

    public static void post(Context context, String code, HashMap<String, String> params, AsyncHttpResponseHandler handler) {
        String url = Urls.ROOT_URL + code;
        Logger.d("post " + url + " " + params);
        client.post(context, url, new RequestParams(params), handler);
    }
}
