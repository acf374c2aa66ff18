/*
 * Notified when a keep-alive wake-up succeeds, with the provider type and a wake type.
 */
package com.ximalaya.ting.android.xmpushservice;

/**
 * 推送保活拉起回调; type: 0 极光, 1 个推
 */
public interface IPushGuardListener {
    void onGuardSuccess(int type, int wakeType);
}
