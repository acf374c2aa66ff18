/*
 * App-side source of common request headers, added onto a given builder for a url, and of
 * signature parameters as a raw map.
 */
package com.ximalaya.ting.android.xmpushservice;

import java.util.Map;

import okhttp3.Request;

/**
 * 统一公共参数提供
 */
public interface IPushParamsSupplier {
    Request.Builder addCommonHeader(Request.Builder request, String url);

    Map getSignatureCommonParams();
}
