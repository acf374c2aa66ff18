/*
 * Callback pair that receives either a result object or an error code with a message.
 */
package com.ximalaya.ting.android.im.core.http.base;

public interface DataCallback {

    void onSuccess(Object result);

    void onError(int code, String message);
}
