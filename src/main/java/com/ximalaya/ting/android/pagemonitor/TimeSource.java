/*
 * Supplies a time in milliseconds, such as the checker's last capture time.
 */
package com.ximalaya.ting.android.pagemonitor;

/**
 * @hide
 */
public interface TimeSource {

    long getTimeMillis();
}
