/*
 * Turns a URL and an optional parameter map into an OkHttp request builder. The encoded parameters
 * are appended as a query string, and the builder is passed through the prepare hook before it is
 * returned.
 */
package com.ximalaya.ting.android.im.core.http.base;

import android.util.Log;

import com.ximalaya.ting.httpclient.HttpClient2;

import java.util.Map;

import okhttp3.Request;

public abstract class HttpRequestFactory {

    // Hook for adjusting the request; currently returns the builder unchanged.
    public static Request.Builder prepare(Request.Builder builder) {
        return builder;
    }

    public static Request.Builder buildRequest(String url, Map params) throws XimalayaException {
        if (params != null && !params.isEmpty()) {
            String paramStr = HttpClient2.toQueryString(HttpClient2.encodeParams(params));
            url += "?" + paramStr;
        }

        Log.i("url123", url);
        Request.Builder builder = null;
        try {
            // Request.Builder.url throws on a malformed URL; that error is rethrown as
            // XimalayaException with code 1012 and the original message.
            builder = new Request.Builder().url(url);
        } catch (Exception e) {
            e.printStackTrace();
            throw new XimalayaException(1012, e.getMessage());
        }
        return prepare(builder);
    }
}
