/*
 * Handles a clicked push message. onCreate runs doDistribute on an AsyncTask. doDistribute picks
 * the source channel from whichever intent extra is present, notifies the registered receiver,
 * records the click statistic through PushUtil and passes the parsed URL to the message handler,
 * then finishes the activity. Each source uses its own receiver code (1, 0 or 2) and its own
 * statistic label. The first two sources return early, so the serialized key_message path runs
 * only when neither of their extras is set.
 */
package com.xiaomi.assemble.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.COSPushHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.ximalaya.ting.android.xmpushservice.IPushMessageHandler;
import com.ximalaya.ting.android.xmpushservice.PushUtil;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmpushservice.model.XmPushModel;
import com.ximalaya.ting.android.xmutil.Logger;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class DistributeActivity extends Activity {
    private static final String TAG = "ASSEMBLE_PUSH-da";
    private static Class<?> sClazz;
    private static final String KEY_IS_EXEC_CLICK_CALLBACK = "isExecClickCallback";

    /**
     * 统计小米push 消息点击
     */
    public static void handleMiPushClick(Context context, MiPushMessage message) {
        // A null message does nothing. The receiver is notified even when parsing later yields no
        // model.
        if (message != null) {
            if (XmPushManager.getInstance().getReceiver() != null) {
                XmPushManager.getInstance().getReceiver().onPushMessageClicked(2, context, message.getContent());
            }
            //在协议中统计
            IPushMessageHandler messageHandler = XmPushManager.getInstance().getMessageHandler();
            XmPushModel xmPushModel = PushUtil.parseAndStatClick(context, message.getContent(), "xiaomi");
            // Forwarding needs both a registered handler and a parsed model; otherwise the click
            // is only counted.
            if (messageHandler != null && xmPushModel != null) {
                /*通过统一的接口处理后续逻辑*/
                messageHandler.handlePushMessage(xmPushModel.url);
            }
        }
    }

    private void onGetuiClickMarkPoint(Intent intent) {
        if (intent != null) {
            try {
                String taskId = getIntent().getStringExtra("gttask");
                String gtAction = getIntent().getStringExtra("gtaction");
                String clientId = PushManager.getInstance().getClientid(this);
                // The message id hashes the task id, client id and a random 32-hex-digit UUID with
                // MD5, so it differs on every click. BigInteger.toString(16) drops leading zero
                // digits, so the id can be shorter than 32 characters.
                String uuid = UUID.randomUUID().toString().replaceAll("-", "");
                String text = taskId + clientId + uuid;
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                byte[] digest = messageDigest.digest(text.getBytes(StandardCharsets.UTF_8));
                String messageId = new BigInteger(1, digest).toString(16);
                Logger.d(TAG, "taskId = " + taskId + "   , gtAction = " + gtAction + "   , clientId = "
                        + clientId + "    , uuid = " + uuid + "   , messageId = " + messageId);
                // Feedback is sent only when an action extra exists. A non-numeric value makes
                // parseInt throw, and the catch below logs it without sending.
                if (gtAction != null) {
                    int action = Integer.parseInt(gtAction);
                    PushManager.getInstance().sendFeedbackMessage(this, taskId, messageId, action);
                }
            } catch (Exception e) {
                Logger.d(TAG, "e = " + e);
                e.printStackTrace();
            }
        }
    }

    public void doDistribute() {
        Logger.e("ASSEMBLE_PUSH-da", "DistributeActivity doDistribute");
        final Intent i = getIntent();

        if (i != null && i.getStringExtra("getui_message") != null) {
            String gtMessage = getIntent().getStringExtra("getui_message");
            Logger.e(TAG, "getui_message = " + gtMessage);
            if (XmPushManager.getInstance().getReceiver() != null) {
                XmPushManager.getInstance().getReceiver().onPushMessageClicked(1, this, gtMessage);
            }
            //在协议中统计
            IPushMessageHandler messageHandler = XmPushManager.getInstance().getMessageHandler();
            XmPushModel xmPushModel = PushUtil.parseAndStatClick(getApplicationContext(), gtMessage, "getuiNew");
            if (messageHandler != null && xmPushModel != null) {
                /*通过统一的接口处理后续逻辑*/
                messageHandler.handlePushMessage(xmPushModel.url);
            }

            // Feedback runs after the click has been counted and forwarded, and finish follows
            // whatever it does.
            onGetuiClickMarkPoint(i);
            finish();
            return;
        }

        if (i != null && i.getStringExtra("jiguang_message") != null) {
            String jgMessage = getIntent().getStringExtra("jiguang_message");
            Logger.d(TAG, "jiguang_message = " + jgMessage);
            if (XmPushManager.getInstance().getReceiver() != null) {
                XmPushManager.getInstance().getReceiver().onPushMessageClicked(0, this, jgMessage);
            } else {
                Logger.d(TAG, "jiguang_message getPushReceiver null");
            }

            //在协议中统计
            IPushMessageHandler messageHandler = XmPushManager.getInstance().getMessageHandler();
            XmPushModel xmPushModel = PushUtil.parseAndStatClick(getApplicationContext(), jgMessage, "jiguang");
            if (messageHandler != null && xmPushModel != null) {
                /*通过统一的接口处理后续逻辑*/
                messageHandler.handlePushMessage(xmPushModel.url);
            }
            finish();
            return;
        }

        COSPushHelper.convertMessage(i);
        if (i != null) {
            Bundle pushExtras = i.getExtras();
            if (pushExtras != null) {
                // A missing flag defaults to "true". Boolean.valueOf accepts only "true", ignoring
                // case, so a value like "yes" or "false" ends the activity without any click
                // callback.
                String isExecClickCallback = pushExtras.getString(KEY_IS_EXEC_CLICK_CALLBACK, "true");
                if (!Boolean.valueOf(isExecClickCallback)) {
                    Logger.d(TAG, "not exec click");
                    finish();
                    return;
                }
            }
        }
        // The cast holds only if the extra is a MiPushMessage; when it is absent,
        // handleMiPushClick gets null and does nothing.
        MiPushMessage miPushMessage = (MiPushMessage) getIntent().getSerializableExtra("key_message");
        handleMiPushClick(this, miPushMessage);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // doDistribute does its work and calls finish from this background task, not from the main
        // thread.
        new AsyncTask<Integer, Integer, Integer>() {
            @Override
            public Integer doInBackground(Integer... paramArrayOfParams) {
                doDistribute();
                return 0;
            }
        }.execute();
    }
}
