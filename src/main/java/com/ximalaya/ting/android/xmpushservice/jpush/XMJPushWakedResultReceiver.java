/*
 * Forwards JPush wake callbacks to the guard listener, reporting channel 0 with the wake type
 * unchanged; nothing happens when no listener is registered.
 */
package com.ximalaya.ting.android.xmpushservice.jpush;

import android.content.Context;

import cn.jpush.android.service.WakedResultReceiver;

import com.ximalaya.ting.android.xmpushservice.IPushGuardListener;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;

public class XMJPushWakedResultReceiver extends WakedResultReceiver {
    @Override
    public void onWake(Context context, int wakeType) {
        IPushGuardListener listener = XmPushManager.getInstance().getGuardListener();
        if (listener != null) {
            listener.onGuardSuccess(0, wakeType);
        }
    }
}
