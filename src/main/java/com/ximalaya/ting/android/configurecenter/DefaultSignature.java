/*
 * Supplies the signing inputs and request metadata for config-centre requests, taking identity
 * from a ConfigureCenterEnv and device data from the app. Callers merge getCommonSignatureElement
 * with getRequestParams, sign the result with createSignature, and send the request params plus
 * the signature, using getRequestHeader for headers. Each getter builds a new HashMap, so callers
 * can add keys to it.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;
import com.ximalaya.ting.android.xmutil.sp.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class DefaultSignature implements ICreateSignature {
    private final Context context;
    private final ConfigureCenterEnv configureCenterEnv;

    public DefaultSignature(Context context, ConfigureCenterEnv configureCenterEnv) {
        this.context = context;
        this.configureCenterEnv = configureCenterEnv;
    }

    @Override
    public String createSignature(Map<String, String> params) {
        return EncryptUtil.getInstance(context).getCommonSignature(context, params);
    }

    /**
     * Empty uid or token is left out rather than sent blank; the version and channel lookups fail
     * independently, and a failure only drops that key.
     */
    @Override
    public Map<String, String> getCommonSignatureElement() {
        Map<String, String> map = new HashMap<>();
        map.put("device", "android");
        String uid = configureCenterEnv.uid;
        if (!TextUtils.isEmpty(uid)) {
            map.put("uid", uid);
        }

        String token = configureCenterEnv.token;
        if (!TextUtils.isEmpty(token)) {
            map.put("token", token);
        }

        try {
            map.put("version", BaseDeviceUtil.getVersion(this.context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (BaseDeviceUtil.hasChannel()) {
                map.put("channel", BaseDeviceUtil.getChannelInApk(this.context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a null context deviceId and impl are skipped; when present, both are read from the
        // application object, not from the stored context.
        if (context == null) {
            return map;
        } else {
            map.put("deviceId", DeviceTokenUtil.getDeviceToken(XmAppHelper.getApplication()));
            map.put("impl", XmAppHelper.getApplication().getPackageName());
            return map;
        }
    }

    @Override
    public Map<String, String> getRequestHeader() {
        Map<String, String> requestHeader = new HashMap<>();
        try {
            // HashMap accepts null values, so a null cookie or user agent is stored as null.
            requestHeader.put("Cookie", configureCenterEnv.cookie);
            requestHeader.put("Accept", "*/*");
            requestHeader.put("user-agent", configureCenterEnv.ua);
            // The isolation header is added only in environment 4 and only when the stored test
            // preference is non-empty.
            if (configureCenterEnv.environmentId == 4) {
                String isolation = SharedPreferencesUtil.getInstance(context).getString(ConfigureCenterEnv.SETTING_ISOLATION_FOR_TEST);
                if (!TextUtils.isEmpty(isolation)) {
                    requestHeader.put("isolation", isolation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestHeader;
    }

    @Override
    public Map<String, String> getRequestParams() {
        // Holds only the app id, which may be null; the callers add group names, timestamp and
        // signature to it.
        Map<String, String> map = new HashMap<>();
        map.put("appId", configureCenterEnv.appId);
        return map;
    }
}
