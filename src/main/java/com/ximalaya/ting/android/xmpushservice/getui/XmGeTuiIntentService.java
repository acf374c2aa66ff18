/*
 * Receives GeTui SDK callbacks and relays the useful ones as broadcasts instead of handling them
 * in place. Client ids, transparent message payloads and arrived notifications each become an
 * intent carrying the getuiActionClass action, a type string naming the callback, and the data
 * under GetuiConstants keys. Each intent is sent with a receive permission made of the package
 * name plus permissionReceive. XmGetuiLocalBroadCastReceiver dispatches on that type string, so
 * both classes must use the same spellings. Online state, service pid and command results are only
 * logged, and clicks are ignored.
 */
package com.ximalaya.ting.android.xmpushservice.getui;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ximalaya.ting.android.xmpushservice.GetuiConstants;
import com.ximalaya.ting.android.xmutil.Logger;

/**
 * 继承 GTIntentService 接收来自个推的消息, 并以广播转发
 */
public class XmGeTuiIntentService extends GTIntentService {

    /**
     * Same tag string as the token service's log line, so all GeTui logging can be filtered
     * together.
     */
    public String logTag = "GetuiXmPushManager";

    /**
     * 接收第三方透传消息
     *
     * @param context 上下文
     * @param msg     透传消息数据，可通过{@link GTTransmitMessage#getPayload()}方法获取byte[]数据
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset, once for the log and
        // again for the extra.
        Logger.d(logTag, "onReceiveMessageData = " + new String(msg.getPayload()));
        try {
            Intent intent = new Intent();
            intent.setAction(GetuiConstants.getuiActionClass);
            intent.putExtra(GetuiConstants.actionTypeKey, "onReceiveMessageData");
            intent.putExtra(GetuiConstants.transmitMessageKey, new String(msg.getPayload()));
            // The package-specific permission limits delivery to receivers that hold it; any
            // exception while sending is printed and dropped.
            context.sendBroadcast(intent, context.getPackageName() + GetuiConstants.permissionReceive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收个推Clienid
     *
     * @param context        上下文
     * @param cid            个推SDK clientid
     */
    @Override
    public void onReceiveClientId(Context context, String cid) {
        try {
            Intent intent = new Intent();
            intent.setAction(GetuiConstants.getuiActionClass);
            intent.putExtra(GetuiConstants.actionTypeKey, "onReceiveClientId");
            // The client id is passed on even when empty; the receiving side tracks that case.
            intent.putExtra(GetuiConstants.clientIdKey, cid);
            context.sendBroadcast(intent, context.getPackageName() + GetuiConstants.permissionReceive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 个推SDK连接状态改变返回
     *
     * @param context 上下文
     * @param online  当前是否在线
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.d(logTag, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * 通知到达会通过这个方法返回消息内容
     *
     * @param context 上下文
     * @param msg     通知消息
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // A null message is neither logged nor broadcast; only title and content travel in the
        // broadcast, and the other fields are only logged.
        if (msg != null) {
            Logger.d(logTag, "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = " + msg.getTaskId()
                    + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = " + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
            try {
                Intent intent = new Intent();
                intent.setAction(GetuiConstants.getuiActionClass);
                intent.putExtra(GetuiConstants.actionTypeKey, "onNotificationMessageArrived");
                intent.putExtra(GetuiConstants.receiveTitleKey, msg.getTitle());
                intent.putExtra(GetuiConstants.receiveContentKey, msg.getContent());
                context.sendBroadcast(intent, context.getPackageName() + GetuiConstants.permissionReceive);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知点击
     *
     * @param context 上下文
     * @param msg     通知消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        // The pid and command results below are only logged, with no broadcast.
        Logger.d(logTag, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.d(logTag, "onReceiveCommandResult -> " + cmdMessage);
    }
}
