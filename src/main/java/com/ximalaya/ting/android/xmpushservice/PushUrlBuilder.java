/*
 * Builds push endpoint URLs from a base chosen by appType, and appends query parameters with
 * Android's Uri builder.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.net.Uri;

import java.util.Map;

/**
 * 推送服务端地址; appType 1 为线上, 其他为测试环境. The hosts are placeholders like the others in the tree.
 */
public abstract class PushUrlBuilder {

    public static String getBaseUrl(int appType) {
        // Any appType other than 1, including 0 or a negative value, selects the test base.
        return appType == 1 ? "https://push.example/pns-portal/" : "https://push.test.example/pns-portal/";
    }

    public static String getJPushBindUrl(int appType) {
        return getBaseUrl(appType) + "bind/jiguang";
    }

    public static String getGetuiBindUrl(int appType) {
        return getBaseUrl(appType) + "bind/getui";
    }

    public static String getManufacturerBindUrl(int appType) {
        return getBaseUrl(appType) + "bind/manufacturer";
    }

    public static String getPostUrl(int appType) {
        return getBaseUrl(appType) + "stat/click";
    }

    public static String appendParams(String url, Map params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // With a null map the url is only re-serialised by Uri.
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                // appendQueryParameter percent-encodes both key and value, and a null value
                // becomes an empty parameter, so {a=null} adds "a=".
                builder.appendQueryParameter(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
        return builder.build().toString();
    }
}
