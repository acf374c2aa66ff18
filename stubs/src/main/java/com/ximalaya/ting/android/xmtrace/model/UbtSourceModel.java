// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.UbtSourceModel (called members only).
package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

public class UbtSourceModel {
    public int metaId;
    public Map<String, String> props;
    public boolean shouldClearPrevSource;
}
