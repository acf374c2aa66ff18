// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.BaseModel (called members only):
// a traced view's model, filed by its view id.
package com.ximalaya.ting.android.xmtrace.model;

public class BaseModel {
    public String viewId;
}
