/*
 * Deferred retry for a JPush bind that failed before any reply arrived. It is posted from
 * BindAppCallback.onFailure with a two-minute delay and the original request arguments.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import com.ximalaya.ting.android.xmpushservice.XmPushManager.PushErrorCallback;

import okhttp3.OkHttpClient;

public final class JPushBindFailureRetry implements Runnable {
    public final BindAppCallback callback;
    public final int providerType;
    public final Context context;
    public final OkHttpClient httpClient;
    public final String regId;

    public JPushBindFailureRetry(BindAppCallback callback, int providerType, Context context, OkHttpClient httpClient, String regId, PushErrorCallback callbackx) {
        this.callback = callback;
        this.providerType = providerType;
        this.context = context;
        this.httpClient = httpClient;
        this.regId = regId;
    }

    @Override
    public final void run() {
        // Re-enters bindApp on the UI thread, sharing the JPush counter, so it uses one of the
        // three attempts allowed since the last reset.
        callback.manager.bindApp(providerType, context, httpClient, regId, null);
    }
}
