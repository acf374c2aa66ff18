/*
 * Receives JPush callbacks and feeds them into XmPushManager on channel 0. The registration id is
 * bound once per process by onRegister or onConnected, whichever comes first, because both share
 * the mHasUploadJPushToken flag. A manufacturer token from onCommandResult is also bound only
 * once. It is then prefixed with a vendor tag, stored in mManufacturerTokenForGeTui and sent to
 * GeTui; the GeTui receiver reads the same static field when its client id arrives. Notification
 * arrival and opening go to the registered receiver, and an opened notification's URL also goes to
 * the message handler.
 */
package com.ximalaya.ting.android.xmpushservice.jpush;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.scenarios.api.JScenarios;
import cn.jpush.android.service.JPushMessageReceiver;

import com.ximalaya.ting.android.xmpushservice.IPushMessageHandler;
import com.ximalaya.ting.android.xmpushservice.ManufacturerType;
import com.ximalaya.ting.android.xmpushservice.ModuleTrackType;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmpushservice.PushUtil;
import com.ximalaya.ting.android.xmpushservice.getui.XmGeTuiRegisterThirdTokenService;
import com.ximalaya.ting.android.xmpushservice.model.XmPushModel;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles JPush callbacks. Channel value 0 is what the JPush paths pass to XmPushManager and its
 * listeners.
 */
public class XMJPushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "JIGUANG-JPushMessageReceiver";

    /**
     * Prefixed manufacturer token such as HW_abc; it stays null until a listed platform's token
     * arrives and is also read by XmGetuiLocalBroadCastReceiver.
     */
    public static volatile String mManufacturerTokenForGeTui = null;
    /**
     * Set by the first of onRegister or onConnected to proceed, so the later callback skips
     * binding.
     */
    private static volatile boolean mHasUploadJPushToken = false;
    /**
     * Set on the first non-null manufacturer token, even for an unlisted platform, so later tokens
     * are never bound.
     */
    private static volatile boolean mHasUploadManufacturerToken = false;
    /**
     * Makes sure the repeated-token event is tracked at most once per process.
     */
    private static volatile boolean mHasUploadManufacturerXlog = false;


    /**
     * 收到极光 Registration ID 时上报
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        // The flag is set before the bind is scheduled, so a failing bind is not retried by a
        // later callback.
        if (!mHasUploadJPushToken) {
            mHasUploadJPushToken = true;
            Logger.d("JPushXmPushManager", "[onRegister] " + registrationId);
            // Without a config, the bind is posted through XmAppHelper with a 5000 ms delay; with
            // a config, it goes through runOnUiThread without delay.
            if (XmPushManager.getInstance().getConfig() == null) {
                final String mFinalRegisterId = registrationId;
                final Context mFinalContext = context;
                XmAppHelper.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        XmPushManager.getInstance().bindPushProvider(0, mFinalContext, mFinalRegisterId, null);
                    }
                }, 5000);
            } else {
                final String mFinalRegisterId = registrationId;
                final Context mFinalContext = context;
                XmAppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XmPushManager.getInstance().bindPushProvider(0, mFinalContext, mFinalRegisterId, null);
                    }
                });
            }
        }
    }

    /**
     * Push服务通道连接状态发生变化时会收到这个回调。
     */
    @Override
    public void onConnected(Context context, boolean isOnline) {
        // Only an online connection triggers this fallback bind; the registration id is read from
        // JPushInterface because this callback does not carry one.
        if (isOnline && !mHasUploadJPushToken) {
            mHasUploadJPushToken = true;
            String registrationId = JPushInterface.getRegistrationID(context);
            Logger.d("JPushXmPushManager", "[onConnected] " + registrationId);
            if (XmPushManager.getInstance().getConfig() == null) {
                final String mFinalRegisterId = registrationId;
                final Context mFinalContext = context;
                XmAppHelper.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        XmPushManager.getInstance().bindPushProvider(0, mFinalContext, mFinalRegisterId, null);
                    }
                }, 5000);
            } else {
                final String mFinalRegisterId = registrationId;
                final Context mFinalContext = context;
                XmAppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XmPushManager.getInstance().bindPushProvider(0, mFinalContext, mFinalRegisterId, null);
                    }
                });
            }
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage message) {
        Logger.d(TAG, "[onCommandResult] " + message);
        // 该回调返回厂商 token 值信息，用于第三方推送使用
        if (message != null && message.cmd == 10000) {
            // Reached only for command 10000 with a non-null message. An extra without a token is
            // tracked with its platform and ignored without setting any flag, so a later callback
            // can still bind.
            BaseBundle extra = message.extra;
            if (extra != null) {
                String token = extra.getString("token");
                // getInt returns 0 when the platform key is absent, and 0 matches no case below.
                int platform = message.extra.getInt("platform");
                if (token == null) {
                    ModuleTrackType.BIND_MANUFACTURER_JPUSH.trackMessage(TAG, platform + " : 厂商token为null");
                    Logger.d(TAG, "厂商token为null");
                    return;
                }
                // Second and later tokens are not bound, and only the first repeat is tracked.
                if (mHasUploadManufacturerToken) {
                    if (!mHasUploadManufacturerXlog) {
                        mHasUploadManufacturerXlog = true;
                        ModuleTrackType.BIND_JPUSH_MANUFACTURER_MANI_TIMES.trackMessage(TAG, "get token to much times");
                    }
                } else {
                    mHasUploadManufacturerToken = true;
                    final String mFinalToken = token;
                    // The name stays unkown for a platform outside the listed cases; only the log
                    // line uses it.
                    String name = "unkown";
                    // 1 XIAOMI
                    // 2 HUAWEI
                    // 4 OPPO
                    // 5 VIVO
                    // 7 HONOR 荣耀
                    switch (platform) {
                        case 1:
                            XmPushManager.getInstance().bindManufacturer(context, ManufacturerType.TYPE_XIAOMI, mFinalToken);
                            // Example: platform 1 with token abc stores XM_abc for GeTui; each
                            // case uses its own two-letter prefix.
                            mManufacturerTokenForGeTui = "XM_" + mFinalToken;
                            name = "小米";
                            break;
                        case 2:
                            XmPushManager.getInstance().bindManufacturer(context, ManufacturerType.TYPE_HUAWEI, mFinalToken);
                            mManufacturerTokenForGeTui = "HW_" + mFinalToken;
                            name = "华为";
                            break;
                        case 4:
                            XmPushManager.getInstance().bindManufacturer(context, ManufacturerType.TYPE_OPPO, mFinalToken);
                            mManufacturerTokenForGeTui = "OP_" + mFinalToken;
                            name = "OPPO";
                            break;
                        case 5:
                            XmPushManager.getInstance().bindManufacturer(context, ManufacturerType.TYPE_VIVO, mFinalToken);
                            mManufacturerTokenForGeTui = "VV_" + mFinalToken;
                            name = "VIVO";
                            break;
                        case 7:
                            XmPushManager.getInstance().bindManufacturer(context, ManufacturerType.TYPE_HONOR, mFinalToken);
                            mManufacturerTokenForGeTui = "HO_" + mFinalToken;
                            name = "荣耀";
                            break;
                    }
                    // For an unlisted platform the static field stays null and nothing goes to
                    // GeTui, although the flag is already set. When the GeTui client id arrives
                    // later, the GeTui receiver sends this token again.
                    if (!TextUtils.isEmpty(mManufacturerTokenForGeTui)) {
                        XmGeTuiRegisterThirdTokenService.sendThirdToken(context, mManufacturerTokenForGeTui);
                    }
                    Logger.e("JPushXmPushManager", "获取到 " + name + " 的token: " + mFinalToken);
                }
            }
        }
    }

    /**
     * 接收到推送下来的通知
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Logger.d(TAG, "[onNotifyMessageArrived] " + message);
        // Title and content are forwarded only when a receiver is registered.
        if (XmPushManager.getInstance().getReceiver() != null) {
            String title = message.notificationTitle;
            String content = message.notificationContent;
            XmPushManager.getInstance().getReceiver().onPushMessageArrived(0, context, title, content);
        }
    }

    /**
     * 用户点击打开了通知
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Logger.d(TAG, "[onNotifyMessageOpened] " + message);
        // The notification extras must parse as JSON; otherwise the JSONException is printed and
        // neither the receiver nor the handler is called.
        String mess = message.notificationExtras;
        try {
            JSONObject object = new JSONObject(mess);
            // optString yields an empty string when jiguang_message is absent, and that empty
            // string is still passed on.
            mess = object.optString("jiguang_message");
            if (XmPushManager.getInstance().getReceiver() != null) {
                XmPushManager.getInstance().getReceiver().onPushMessageClicked(0, context, mess);
            }
            // parseAndStatClick runs with the jiguang source whether or not a receiver exists; the
            // URL reaches the handler only when a model is returned and a handler is registered.
            XmPushModel xmPushMsg = PushUtil.parseAndStatClick(context, mess, "jiguang");
            IPushMessageHandler iPushMessageHandler = XmPushManager.getInstance().getMessageHandler();
            if (iPushMessageHandler != null && xmPushMsg != null) {
                String url = xmPushMsg.url;
                iPushMessageHandler.handlePushMessage(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Logger.d("xmJPushScenariosTag", "[onTagOperatorResult] " + jPushMessage);
        // The base class handles the result first, and then it goes to JScenarios.
        super.onTagOperatorResult(context, jPushMessage);
        //tags增删查改的操作会在此方法中回调结果。
        JScenarios.onTagOperatorResult(context, jPushMessage);
    }

}
