/*
 * Helpers for URL adjustment and null-aware map comparison.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.util.Map;

public abstract class HttpUtils {
    // Downgrades https to http when the host contains an underscore
    public static String normalizeUrl(String url) {
        // The prefix test ignores case, and a URL shorter than eight characters fails it.
        if (!TextUtils.isEmpty(url) && "https://".regionMatches(true, 0, url, 0, 8)) {
            String value = url.substring(8, url.length());
            int start = value.indexOf("/");
            if (start > 0) {
                String segment = value.substring(0, start);
                if (segment.contains("_")) {
                    return "http://" + value;
                }
            }
        }

        return url;
    }

    public static boolean mapsEqual(Map map, Map that) {
        // Two nulls count as equal, while exactly one null counts as unequal.
        return map == null && that == null || map != null && that != null && map.equals(that);
    }
}
