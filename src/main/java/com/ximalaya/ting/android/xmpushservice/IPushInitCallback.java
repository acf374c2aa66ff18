/*
 * Receives a ModuleTrackType and a message text for each init or bind outcome.
 */
package com.ximalaya.ting.android.xmpushservice;

/**
 * 推送初始化/绑定结果回调
 */
public interface IPushInitCallback {
    void onCallback(ModuleTrackType moduleTrackType, String msg);
}
