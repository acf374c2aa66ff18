/*
 * Callback that passes the raw OkHttp Response out, or a failure code and message.
 */
package com.ximalaya.ting.android.im.core.http.base;

import okhttp3.Response;

/**
 * 往外抛 Response
 */
public interface HttpCallback {

    void onResponse(Response response);

    void onFailure(int code, String msg);
}
