// Stand-in for the Getui push SDK (com.igexin.sdk): starts the SDK from a guard activity.
package com.igexin.sdk;

import android.app.Activity;

public class GTServiceManager {
    private static final GTServiceManager instance = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return instance;
    }

    public void onActivityCreate(Activity activity) {
        PushManager.getInstance().initialize(activity.getApplicationContext());
        activity.finish();
    }
}
