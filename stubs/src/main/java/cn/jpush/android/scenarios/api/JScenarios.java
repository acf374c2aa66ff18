// Stand-in for the JPush scenarios SDK (cn.jpush.android.scenarios.api.JScenarios).
package cn.jpush.android.scenarios.api;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

public class JScenarios {
    public static volatile boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static void onTagOperatorResult(Context context, JPushMessage message) {
    }
}
