/*
 * Callback contract for one PageLoadModel at a time; each implementation decides where the record
 * goes.
 */
package com.ximalaya.ting.android.pagemonitor;

/**
 * Takes a finished page's timing record; PageMonitor hands each upload to every registered handler.
 */
public interface PageMonitorUploadHandler {
    void upload(PageLoadModel data);
}
