/*
 * Singleton wrapper that sends every request asynchronously through a single client created when
 * the class loads. Results reach the callback on OkHttp's worker thread, so callers must switch
 * threads themselves for UI work.
 */
package com.ximalaya.ting.android.im.core.http.base;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs requests on one shared OkHttp client whose DNS lookups time out (TimeoutDns). A 2xx response
 * goes to onResponse; any other status to onFailure with its code and body; a failed call to
 * onFailure with DEFAULT_ERROR_CODE.
 */
public class BaseCall {
    /** The code of a failure the server gave no code for. */
    public static final int DEFAULT_ERROR_CODE = -1;
    private static final BaseCall instance = new BaseCall();
    /**
     * Built once with the singleton and used for every call, so all requests share its connection
     * pool and threads.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().dns(new TimeoutDns(10_000)).build();

    public static BaseCall getInstance() {
        return instance;
    }

    /** flag: the caller's request type; every type runs on the same client. */
    public void doAsync(Request request, final HttpCallback callback, int flag) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful holds for codes 200 to 299.
                if (response.isSuccessful()) {
                    // On success the body is left open; the callback must read it or close it.
                    callback.onResponse(response);
                } else {
                    // The error body is read and closed here, before the callback runs.
                    callback.onFailure(response.code(), new ResponseWrapper(response).getBodyString());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Covers cancellation, timeouts and connection errors, none of which has an HTTP
                // code, so DEFAULT_ERROR_CODE (-1) is passed.
                callback.onFailure(DEFAULT_ERROR_CODE, e.getMessage());
            }
        });
    }
}
