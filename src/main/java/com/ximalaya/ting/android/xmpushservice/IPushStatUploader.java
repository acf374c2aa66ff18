/*
 * Uploads push arrival and click statistics, and each method returns a boolean result.
 * PushStat.statClick calls uploadPushClick off the main thread.
 */
package com.ximalaya.ting.android.xmpushservice;

import com.ximalaya.ting.android.xmpushservice.model.PushStat;

import java.util.Map;

/**
 * 推送到达/点击统计上报
 */
public interface IPushStatUploader {
    boolean uploadPushClick(PushStat pushStat);

    boolean uploadPushClickWithParams(Map inputParams);

    boolean uploadPushReceive(PushStat pushStat);
}
