// Stand-in for the maker's absent trace SDK class com.ximalaya.ting.android.xmtrace.model.SampleTraceData (called members only).
package com.ximalaya.ting.android.xmtrace.model;

import org.json.JSONObject;

public class SampleTraceData {
    /** Whether a device with this hash falls inside the sampled share ("rate", percent, default all). */
    public boolean inSamplingRange;

    public SampleTraceData(JSONObject json, int hash) {
        int rate = json.optInt("rate", 100);
        inSamplingRange = Math.abs(hash % 100) < rate;
    }
}
