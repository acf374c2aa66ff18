// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.PageTraceInfo (called members only).
package com.ximalaya.ting.android.xmtrace.model;

public class PageTraceInfo {
    public String currTraceId;
    public String prevTraceId;
    public UbtSourceModel ubtSource;
    public int nextClick;
    public String nextTraceId;
    public UbtSourceModel nextUbtSource;
}
