/*
 * Wraps the OkHttpClient that HttpClient2 sends requests through.
 */
package com.ximalaya.ting.httpclient;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * HttpClient2 的配置: the OkHttp client requests go through.
 */
public class HttpClientConfig {
    public final OkHttpClient okHttpClient;

    public HttpClientConfig(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * Every call builds a new OkHttpClient, so configs from separate calls share no connection
     * pool.
     */
    public static HttpClientConfig getDefault(Context context) {
        return new HttpClientConfig(new OkHttpClient());
    }
}
