/*
 * Builds the config-centre and A/B test endpoint URLs on one base address chosen by getBaseUrl
 * from a system property or the current ConfigureCenter environment. Query strings are joined as
 * key=value pairs in map iteration order with no encoding, so values must already be URL-safe.
 */
package com.ximalaya.ting.android.configurecenter;

import java.util.Iterator;
import java.util.Map;

class UrlConstants {
    private static final String BASE_URL = "https://mobile.audioapp.example/";
    private static final String BASE_URL_TEST = "https://mobile.test.audioapp.example/";
    private static final String BASE_URL_UAT = "https://mobile.uat.audioapp.example/";

    public UrlConstants() {
    }

    /**
     * A set property wins over the environment and gets a trailing slash if missing, so "host"
     * becomes "host/". Otherwise environment 4 selects the test address, 6 the UAT address and any
     * other value the default.
     */
    private static String getBaseUrl() {
        // The app's one server setting (see ApiService) points the config centre at that server when set.
        String base = System.getProperty("dalravex.api.baseUrl");
        if (base != null) {
            return base.endsWith("/") ? base : base + "/";
        }
        if (ConfigureCenter.getInstance().getEnvironment() == 4) {
            return BASE_URL_TEST;
        } else if (ConfigureCenter.getInstance().getEnvironment() == 6) {
            return BASE_URL_UAT;
        } else {
            return BASE_URL;
        }
    }

    /**
     * Null or empty params give the bare path; otherwise the trailing '&' left by the loop is cut,
     * so a and b become "?a=1&b=2".
     */
    public static String createBatchDiffUrl(Map<String, String> params) {
        String url = getBaseUrl() + "football-portal/diff3/batch";
        if (params != null && params.size() > 0) {
            url = url + "?";
            Iterator iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                url = url + (String) entry.getKey() + "=" + (String) entry.getValue() + "&";
            }
        }

        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }


    public static String createBatchSyncUrl() {
        return getBaseUrl() + "football-portal/sync2/batch";
    }

    /**
     * The current time in milliseconds is appended as a path segment, so consecutive calls differ.
     */
    public static String getFpUrl(){
        return getBaseUrl() + "facemask-portal/profile/features/" + System.currentTimeMillis();
    }

    /**
     * Same query building as createBatchDiffUrl, placed after a millisecond timestamp segment.
     */
    public static String getAbSyncUrl(Map<String, String> params) {
        String url = getBaseUrl() + "abtest-portal/sync/" + System.currentTimeMillis();
        if (params != null && params.size() > 0) {
            url = url + "?";
            Iterator iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                url = url + (String) entry.getKey() + "=" + (String) entry.getValue() + "&";
            }

            if (url.endsWith("&")) {
                url = url.substring(0, url.length() - 1);
            }
        }

        return url;

    }

    public static String getAbDiffUrl() {
        return getBaseUrl() + "abtest-portal/diff";
    }

    public static String getAbPickOffUrl() {
        return getBaseUrl() + "abtest-portal/pickOff";
    }
}
