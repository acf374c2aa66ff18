/*
 * Builds the group query parameter for configure-center requests from a list of group names.
 */
package com.ximalaya.ting.android.configurecenter;

import android.text.TextUtils;

import java.util.List;

/**
 * 请求参数工具
 */
public class ConfigureUtil {
    /** The group names joined by commas, "" for none. */
    public static String generateGroupParams(List<String> groupNames) {
        if (groupNames == null || groupNames.isEmpty()) {
            return "";
        }
        // For example, ["a", "b"] gives "a,b". A null element is appended as the text "null".
        return TextUtils.join(",", groupNames);
    }
}
