/*
 * Activity that wakes the push process for GeTui. On creation it reports a guard success to the
 * registered guard listener, optionally blocks for the configured guardSleepMillis, and then
 * starts the SDK. It either hands initialization to the work listener, wrapped in a
 * GuardActivityInitGuard, or starts the GeTui SDK directly through GTServiceManager.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.app.Activity;
import android.os.Bundle;

import com.igexin.sdk.GTServiceManager;
import com.ximalaya.ting.android.xmpushservice.IPushGuardListener;
import com.ximalaya.ting.android.xmpushservice.IPushProcessWorkListener;
import com.ximalaya.ting.android.xmpushservice.PushConfig;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;

/**
 * 唤醒sdk服务进程的界面
 */
public class GeTuiGuardTempActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IPushGuardListener listener = XmPushManager.getInstance().getGuardListener();
        if (listener != null) {
            listener.onGuardSuccess(1, 8);
        }

        // The sleep runs on the thread calling onCreate, and only when a config exists with a
        // positive delay; a zero, negative or missing config skips it.
        PushConfig pushConfig = XmPushManager.getInstance().getConfig();
        if (pushConfig != null && pushConfig.guardSleepMillis > 0) {
            try {
                Thread.sleep(pushConfig.guardSleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Only one path starts the SDK: when a work listener is present, GTServiceManager is not
        // called here.
        IPushProcessWorkListener iPushProcessWorkListener = XmPushManager.getInstance().getWorkListener();
        if (iPushProcessWorkListener != null) {
            iPushProcessWorkListener.onGuardBeforePushAutoInit(new GuardActivityInitGuard(this));
        } else {
            GTServiceManager.getInstance().onActivityCreate(this);
        }
    }
}
