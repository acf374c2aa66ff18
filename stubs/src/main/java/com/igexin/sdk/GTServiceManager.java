// Stand-in for the Getui push SDK (com.igexin.sdk): starts the SDK from a guard activity or service.
package com.igexin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class GTServiceManager {
    private static final GTServiceManager instance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return instance;
    }

    public void onActivityCreate(Activity activity) {
        PushManager.getInstance().initialize(activity.getApplicationContext());
        activity.finish();
    }

    public void onServiceCreate(Context context, Intent intent) {
        PushManager.getInstance().initialize(context.getApplicationContext());
    }
}
