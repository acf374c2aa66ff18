/*
 * Plain mutable holder with no validation. By default statistics, uploading, receiving and
 * notifications are on, while debug and silent time are off.
 */
package com.ximalaya.ting.android.xmpushservice;

/**
 * xm 推送相关配置
 */
public class PushConfig {
    public String appId;
    public String appSecret;
    public String region;
    public boolean statEnabled = true;
    public boolean debugEnabled;
    public boolean uploadEnabled = true;
    /**
     * DefaultPushParamsSupplier uses this as a header-name prefix, so the default 1 yields
     * "1&_device" and "1&_token".
     */
    public int logLevel = 1;
    public String channel;                    //渠道
    public boolean receiveEnabled = true;
    public boolean notifyEnabled = true;
    public long lastUpdateTime;
    public long guardSleepMillis;
    public boolean silentTimeEnabled;

    public IPushParamsSupplier paramsSupplier;     //统一公共参数提供

    public IPushStatUploader statUploader;

    public PushUserInfo userInfo;           //用户信息
}
