// Stand-in for the JPush/JCore SDK (cn.jiguang.api.JCoreInterface).
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    public static void setDataControl(Context context, JDataControl control) {
    }
}
