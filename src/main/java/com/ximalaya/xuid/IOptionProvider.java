/*
 * App-supplied OkHttp client plus four device identifier strings.
 */
package com.ximalaya.xuid;

import okhttp3.OkHttpClient;

/**
 * 接入方提供的参数
 */
public interface IOptionProvider {
    OkHttpClient getOkHttpClient();

    String getDeviceId();

    String getAndroidId();

    String getOAID();

    String getSMID();
}
