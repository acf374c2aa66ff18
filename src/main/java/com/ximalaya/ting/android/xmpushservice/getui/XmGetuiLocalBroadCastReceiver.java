/*
 * Consumes the broadcasts sent by XmGeTuiIntentService and turns each type into a call on
 * XmPushManager with channel 1. A client id binds the GeTui provider, uploads any manufacturer
 * token already stored by JPush in XMJPushMessageReceiver.mManufacturerTokenForGeTui, and may set
 * silent time. Arrived notifications and transparent messages go to the registered receiver when
 * one exists.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.ximalaya.ting.android.xmpushservice.GetuiConstants;
import com.ximalaya.ting.android.xmpushservice.ModuleTrackType;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmpushservice.jpush.XMJPushMessageReceiver;
import com.ximalaya.ting.android.xmutil.Logger;

/**
 * Handles broadcasts from XmGeTuiIntentService, dispatching on the action type extra. Channel
 * value 1 is what the GeTui paths pass to XmPushManager.
 */
public class XmGetuiLocalBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action or without a type extra are ignored, and unknown type
        // strings match no branch.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && GetuiConstants.getuiActionClass.equals(intent.getAction())) {
            String type = intent.getStringExtra(GetuiConstants.actionTypeKey);
            if (type != null) {
                if (type.equals("onReceiveClientId")) {
                    String clientid = intent.getStringExtra(GetuiConstants.clientIdKey);
                    // An empty client id is tracked but still passed to bindPushProvider.
                    if (TextUtils.isEmpty(clientid)) {
                        ModuleTrackType.BIND_GETUI_LOG.trackMessage("XmGetuiLocalBroadCastReceiver", "getui clientid empty");
                    }
                    Logger.d("XmPushManager", "XmGetuiLocalBroadCastReceiver clientid -> " + clientid);

                    XmPushManager.getInstance().bindPushProvider(1, context, clientid, null);
                    // Covers a JPush manufacturer token that arrived before the GeTui client id;
                    // when the token arrives later, XMJPushMessageReceiver sends it itself.
                    if (!TextUtils.isEmpty(XMJPushMessageReceiver.mManufacturerTokenForGeTui)) {
                        Logger.d("XmPushManager", "upload Manufacturer = " + XMJPushMessageReceiver.mManufacturerTokenForGeTui);
                        XmGeTuiRegisterThirdTokenService.sendThirdToken(context, XMJPushMessageReceiver.mManufacturerTokenForGeTui);
                    }
                    // Silent time is set when no config exists or silentTimeEnabled is true, so a
                    // missing config behaves like an enabled one; only a config with the flag off
                    // skips the call.
                    if (XmPushManager.getInstance().getConfig() == null || (XmPushManager.getInstance().getConfig() != null && XmPushManager.getInstance().getConfig().silentTimeEnabled)) {
                        PushManager.getInstance().setSilentTime(context, 23, 8);
                    }
                } else if (type.equals("onNotificationMessageArrived")) {
                    if (XmPushManager.getInstance().getReceiver() != null) {
                        String title = intent.getStringExtra(GetuiConstants.receiveTitleKey);
                        String content = intent.getStringExtra(GetuiConstants.receiveContentKey);
                        XmPushManager.getInstance().getReceiver().onPushMessageArrived(1, context, title, content);
                    }
                } else if (type.equals("onReceiveMessageData") && XmPushManager.getInstance().getReceiver() != null) {
                    String transmitMessage = intent.getStringExtra(GetuiConstants.transmitMessageKey);
                    XmPushManager.getInstance().getReceiver().onTransmitMessageArrived(1, context, transmitMessage);
                }
            }
        }
    }
}
