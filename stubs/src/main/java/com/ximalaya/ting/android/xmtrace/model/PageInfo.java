// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.PageInfo (called members only).
package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PageInfo {
    public String pageName;
    public String currPage;
    public String newPageId;
    public String activityName;
    public Class clazz;
    public boolean isVirtual;
    public boolean isFromSingleton;
    public PageInfo parentPageInfo;
    public Map<Integer, String> traceIdMap = new HashMap<>();
    public PageTraceInfo traceInfo = new PageTraceInfo();

    /** The page reached from this one: it inherits the pending trace id and source as its own. */
    public PageInfo next(String pageName, Class clazz) {
        PageInfo page = new PageInfo();
        page.pageName = pageName;
        page.clazz = clazz;
        page.newPageId = UUID.randomUUID().toString();
        page.traceInfo.prevTraceId = traceInfo.currTraceId;
        page.traceInfo.currTraceId = traceInfo.nextTraceId;
        page.traceInfo.ubtSource = traceInfo.nextUbtSource;
        return page;
    }
}
