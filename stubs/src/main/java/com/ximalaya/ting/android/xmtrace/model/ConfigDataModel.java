// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.ConfigDataModel (called members only).
package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.Map;

public class ConfigDataModel {
    public static Map<Integer, Integer> clickMetaIdMap = new HashMap<>();
    public static Map<Integer, Integer> traceMetaIdMap = new HashMap<>();
    public static Map<Integer, Integer> realTimeMetaIdMap = new HashMap<>();
    public static Map<Integer, Integer> traceClickIdMap = new HashMap<>();
    public static Map<Integer, ResouceModel> gResoucesMap = new HashMap<>();

    public ConfigDataModel initLogicPages() {
        return this;
    }
}
