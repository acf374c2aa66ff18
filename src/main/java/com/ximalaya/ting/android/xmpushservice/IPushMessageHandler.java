/*
 * Receives the url of a clicked push, so one handler routes the clicks of every provider.
 */
package com.ximalaya.ting.android.xmpushservice;

/**
 * 点击推送后按 url 统一处理
 */
public interface IPushMessageHandler {
    void handlePushMessage(String url);
}
