// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.ConfigDataModel (called members only).
// The trace config as the loader parses it from JSON: the pages and views that are traced, each with the event it
// records. {"pages": [{"pageId", "exposure": {name, dataId, metaId, showPage, ...}}],
//  "views": [{"viewId", "pageId" (none: any page), "event": {name, dataId, metaId}}]}
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigDataModel {
    public static Map<Integer, Integer> clickMetaIdMap = new HashMap<>();
    public static Map<Integer, Integer> traceMetaIdMap = new HashMap<>();
    public static Map<Integer, Integer> realTimeMetaIdMap = new HashMap<>();
    public static Map<Integer, Integer> traceClickIdMap = new HashMap<>();
    public static Map<Integer, ResouceModel> gResoucesMap = new HashMap<>();

    public static class Page {
        public String pageId;
        public ConfigModel.ExposureEvent exposure;
    }

    public static class View {
        public String viewId;
        public String pageId;
        public ConfigModel.TrackEvent event;
    }

    public List<Page> pages;
    public List<View> views;

    public ConfigDataModel initLogicPages() {
        return this;
    }

    /** The exposure configured for the page, or null. */
    public ConfigModel.ExposureEvent findPage(String pageId) {
        if (pages == null || TextUtils.isEmpty(pageId)) return null;
        for (Page page : pages) {
            if (pageId.equals(page.pageId)) return page.exposure;
        }
        return null;
    }

    /** The click configured for the view on the page (a view config without a page holds on every page), or null. */
    public ConfigModel.TrackEvent findView(String viewId, String pageId) {
        if (views == null || TextUtils.isEmpty(viewId)) return null;
        for (View view : views) {
            if (viewId.equals(view.viewId) && (TextUtils.isEmpty(view.pageId) || view.pageId.equals(pageId))) return view.event;
        }
        return null;
    }
}
