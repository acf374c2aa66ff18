/*
 * Xiaomi push receiver that forwards every callback to one PluginXiaomiPlatformsReceiver instance,
 * which it creates as a field. Notification clicks get extra handling after forwarding: the
 * message content is logged and the message is handed to DistributeActivity.handleMiPushClick.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

import cn.jpush.android.service.PluginXiaomiPlatformsReceiver;

import com.xiaomi.assemble.control.DistributeActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.ximalaya.ting.android.xmutil.Logger;

public class DelegatePushReceiver extends PushMessageReceiver {
    private static final String TAG = "DelegatePushReceiver";
    private static final int DEFAULT_PUSH_RECEIVE_DELAY = 3 * 60;
    /**
     * Starts at 3 * 60 = 180. Being static and public, one mutable value is shared by all
     * instances.
     */
    public static int sPushReceiveDelay = DEFAULT_PUSH_RECEIVE_DELAY;
    final PluginXiaomiPlatformsReceiver receiver = new PluginXiaomiPlatformsReceiver();

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        receiver.onCommandResult(context, miPushCommandMessage);

    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        receiver.onNotificationMessageArrived(context, miPushMessage);

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        receiver.onNotificationMessageClicked(context, miPushMessage);
        // The null check comes after forwarding, so the plugin receiver still sees a null message;
        // only the logging and click distribution are skipped.
        if (miPushMessage == null) {
            return;
        }
        Logger.d(TAG, "onNotificationMessageClicked = " + miPushMessage.getContent());
        DistributeActivity.handleMiPushClick(context, miPushMessage);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        receiver.onReceivePassThroughMessage(context, miPushMessage);

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        receiver.onReceiveRegisterResult(context, miPushCommandMessage);
    }
}
