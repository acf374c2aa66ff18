/*
 * Receives the checker's outcome: an error code with message, a non-blank capture, or a timeout.
 */
package com.ximalaya.ting.android.pagemonitor;

/**
 * @hide
 */
public interface MonitorCallback {

    void onError(int errCode, String errMsg);

    void onCapture(TimeSource timeSource);

    void onTimeout();
}
