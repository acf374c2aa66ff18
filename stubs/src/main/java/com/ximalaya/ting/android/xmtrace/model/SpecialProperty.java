// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.SpecialProperty (called members only):
// extra properties of a traced view; its callers read no member.
package com.ximalaya.ting.android.xmtrace.model;

public class SpecialProperty {
}
