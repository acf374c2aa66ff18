// Stand-in for the JPush/JCore SDK (cn.jiguang.api.utils.JCollectionAuth).
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    /**
     * Does nothing here. In JCore it turns the SDK's automatic wake-up on or off.
     */
    public static void enableAutoWakeup(Context context, boolean enable) {
    }
}
