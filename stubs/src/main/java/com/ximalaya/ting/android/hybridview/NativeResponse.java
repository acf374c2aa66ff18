// Stand-in for the maker's absent hybrid web container library (hybridview, not served by any registry):
// the answer a native JS-SDK action hands back to the page (code 0 = success).
package com.ximalaya.ting.android.hybridview;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeResponse {
    public final long code;
    public final String msg;
    public final Object data;

    private NativeResponse(long code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public static NativeResponse success() {
        return new NativeResponse(0, "success", null);
    }

    public static NativeResponse success(Object data) {
        return new NativeResponse(0, "success", data);
    }

    public static NativeResponse fail() {
        return new NativeResponse(-1, "fail", null);
    }

    public static NativeResponse fail(long code, String msg) {
        return new NativeResponse(code, msg, null);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
