// Stand-in for the JPush/JCore SDK (cn.jiguang.api.utils.JCollectionAuth): auto wake-up switch.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    public static volatile boolean autoWakeup = true;

    public static void enableAutoWakeup(Context context, boolean enable) {
        autoWakeup = enable;
    }
}
