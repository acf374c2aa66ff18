// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.ResouceModel (called members only).
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;

public class ResouceModel {
    public int metaId;
    public List<String> attrs;
}
