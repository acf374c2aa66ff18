/*
 * Keeps a reference to the guard Activity and, on init, forwards it to
 * GTServiceManager.onActivityCreate. Call init while that activity is alive; the object holds the
 * activity strongly for as long as the object itself is kept.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.app.Activity;

import com.igexin.sdk.GTServiceManager;
import com.ximalaya.ting.android.xmpushservice.PushAutoInitGuard;

/**
 * Handed to IPushProcessWorkListener by the guard activity; init() lets the Getui service start from it.
 */
public class GuardActivityInitGuard implements PushAutoInitGuard {
    public final Activity activity;

    public GuardActivityInitGuard(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        GTServiceManager.getInstance().onActivityCreate(activity);
    }
}
