package com.ximalaya.ting.android.xmpushservice;

import user.UidProvider;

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
     * Used as the prefix of the device and token header names, default 1.
     */
    public int logLevel = 1;
    /**
     * Sent only when non-empty.
     */
    public String channel;                    //渠道
    public boolean receiveEnabled = true;
    public boolean notifyEnabled = true;
    public long lastUpdateTime;

    public IPushParamsSupplier paramsSupplier;     //统一公共参数提供

    public IPushStatUploader statUploader;

    public UidProvider userInfo;           //用户信息
}
