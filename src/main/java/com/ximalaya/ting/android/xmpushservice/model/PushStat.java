/*
 * Records one push click, stamped with the time the object is built, and uploads it through the
 * uploader XmPushManager holds. init must run before a PushStat is built with a null context, or
 * context stays null. statClick does nothing when no uploader is set, and otherwise hands this
 * object to a worker thread.
 */
package com.ximalaya.ting.android.xmpushservice.model;

import android.content.Context;

import com.ximalaya.ting.android.xmpushservice.IPushStatUploader;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

/**
 * 推送点击统计, uploaded off the main thread through the configured stat uploader.
 */
public class PushStat {
    /**
     * Holds the application context, so keeping it in a static field keeps no Activity alive.
     */
    public static Context appContext;

    public final Context context;
    public final String msgId;
    public final String provider;
    public final String recSrc;
    public final String recTrack;
    public final String url;
    public final long sendTime;
    /**
     * Set when the object is built, not when the click is uploaded.
     */
    public final long createTime = System.currentTimeMillis();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public PushStat(Context context, String msgId, String provider, String recSrc, String recTrack, String url, long sendTime) {
        this.context = context != null ? context : appContext;
        this.msgId = msgId;
        this.provider = provider;
        this.recSrc = recSrc;
        this.recTrack = recTrack;
        this.url = url;
        this.sendTime = sendTime;
    }

    public void statClick() {
        // Read once here, so replacing the uploader later does not affect this upload.
        final IPushStatUploader uploader = XmPushManager.getInstance().getStatUploader();
        if (uploader == null) {
            return;
        }
        XmAppHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                uploader.uploadPushClick(PushStat.this);
            }
        });
    }
}
