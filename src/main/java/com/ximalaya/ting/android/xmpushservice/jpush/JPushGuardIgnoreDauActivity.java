/*
 * Wake activity built on JPush's DActivity that can delay the base class's own creation work. When
 * a config with a positive guardSleepMillis exists, onCreate sleeps that long before calling
 * super.onCreate.
 */
package com.ximalaya.ting.android.xmpushservice.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.service.DActivity;

import com.ximalaya.ting.android.xmpushservice.PushConfig;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;

/**
 * 唤醒sdk服务进程的界面
 */
public class JPushGuardIgnoreDauActivity extends DActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        PushConfig pushConfig = XmPushManager.getInstance().getConfig();
        if (pushConfig != null && pushConfig.guardSleepMillis > 0) {
            try {
                Thread.sleep(pushConfig.guardSleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // super.onCreate still runs after an interrupted sleep.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
