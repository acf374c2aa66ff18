/*
 * Fallback IOptionProvider that returns no client and empty ids, so callers must handle a null
 * client. Subclass it and override only the getters the app can supply.
 */
package com.ximalaya.xuid;

import okhttp3.OkHttpClient;

/**
 * 默认参数: no client of its own and no ids; the app overrides what it has.
 */
public class DefaultOptionProvider implements IOptionProvider {
    @Override
    public OkHttpClient getOkHttpClient() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public String getAndroidId() {
        return "";
    }

    @Override
    public String getOAID() {
        return "";
    }

    @Override
    public String getSMID() {
        return "";
    }
}
