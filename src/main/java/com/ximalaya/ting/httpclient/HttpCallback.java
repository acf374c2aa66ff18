/*
 * Result contract for HttpClient2.enqueue; none of the three methods is called when the request
 * carries no callback.
 */
package com.ximalaya.ting.httpclient;

/**
 * 请求结果回调: onSuccess for HTTP 2xx (body as String), onFailure for other codes, onError when
 * the request could not be made.
 */
public interface HttpCallback {
    void onSuccess(int code, Object body);

    void onFailure(int code, Object error);

    void onError(Exception error);
}
