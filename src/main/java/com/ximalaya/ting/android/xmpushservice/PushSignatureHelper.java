/*
 * Merges two raw maps into one string map and has EncryptUtil sign the merged map.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送统计请求签名: common params and request params signed together by the encrypt service.
 */
public abstract class PushSignatureHelper {

    public static String sign(Context context, Map commonParams, Map params) {
        Map<String, String> all = new HashMap<>();
        if (commonParams != null) {
            // Keys and values go through String.valueOf, so a null value becomes the text "null",
            // not an empty string.
            for (Object key : commonParams.keySet()) all.put(String.valueOf(key), String.valueOf(commonParams.get(key)));
        }
        if (params != null) {
            // Request params are added second, so when a key appears in both maps the request
            // param's value wins.
            for (Object key : params.keySet()) all.put(String.valueOf(key), String.valueOf(params.get(key)));
        }
        return EncryptUtil.getInstance(context).getSignatureV2(context, all);
    }
}
