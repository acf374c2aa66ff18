/*
 * Receives push events tagged with the provider type: notifications arriving, notifications
 * clicked, and pass-through messages delivered as content only.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;

/**
 * 推送消息回调; type: 0 极光, 1 个推, 2 小米
 */
public interface IXmPushReceiver {
    void onPushMessageArrived(int type, Context context, String title, String content);

    void onPushMessageClicked(int type, Context context, String content);

    void onTransmitMessageArrived(int type, Context context, String content);
}
