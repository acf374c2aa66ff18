/*
 * Holds the app id, user id, token, cookie, user agent and environment id, defaulting to 1, that
 * DefaultSignature reads to sign and head config-centre requests.
 */
package com.ximalaya.ting.android.configurecenter;

import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;

public class ConfigureCenterEnv {
    public String appId;
    public String uid;
    public String token;
    public String cookie;
    public String ua;

    public static final String SETTING_ISOLATION_FOR_TEST = "setting_isolation_for_test";

    @IConfigureCenter.Environment
    public int environmentId = 1;

    public ConfigureCenterEnv(String appId) {
        this.appId = appId;
    }
}
