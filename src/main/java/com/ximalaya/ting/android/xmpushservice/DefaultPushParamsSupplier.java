/*
 * Supplies the shared request data for push HTTP calls: addCommonHeader writes device, user,
 * channel and package headers onto an OkHttp builder, and getSignatureCommonParams returns the
 * parameter set used for signing. Both methods fetch the current PushConfig from XmPushManager and
 * take channel and user identity from it. They apply the same rule to the user: uid and token are
 * added only when uid is positive and token is non-empty. Only the pad flag is fixed at
 * construction; everything else is looked up per call.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.PadAdaptUtil;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;


/**
 * Builds request headers and signing parameters from the current XmPushManager config. The config
 * is read again on every call, so it always reflects the latest values.
 */
public class DefaultPushParamsSupplier implements IPushParamsSupplier {

    public final Context context;
    /**
     * Computed once in the constructor, so a device reclassified later keeps its original
     * "androidpad" or "android" label for the life of this instance.
     */
    public final boolean isPad;

    public DefaultPushParamsSupplier(Context context) {
        this.context = context;
        isPad = PadAdaptUtil.isPad(context);

    }

    @Override
    public Request.Builder addCommonHeader(Request.Builder request, String url) {
        // Returns null, not a builder, when given null, so callers that reassign the builder must
        // be ready for that.
        if (request == null) {
            return null;
        }
        HashMap<String, String> header = new HashMap<>();
        StringBuilder stringBuilder = new StringBuilder();
        PushConfig config = XmPushManager.getInstance().getConfig();
        // The device value joins its parts with "&": for a phone with a token and a version it
        // reads "android&<token>&<version>". With no token the middle part is dropped, and with no
        // version the value ends in a trailing "&".
        stringBuilder.append(isPad ? "androidpad" : "android").append("&");
        String deviceToken = DeviceTokenUtil.getDeviceToken(XmAppHelper.getApplication());
        if (!TextUtils.isEmpty(deviceToken)) {
            stringBuilder.append(deviceToken).append("&");
        }
        String version = BaseDeviceUtil.getVersion(context);
        if (!TextUtils.isEmpty(version)) {
            stringBuilder.append(version);
        }
        // Header names carry the log level as a prefix, so logLevel 1 produces the name
        // "1&_device" and, below, "1&_token".
        header.put(config.logLevel + "&_device", stringBuilder.toString());

        // Clears the builder so it can be reused for the token value without carrying over the
        // device text.
        stringBuilder.setLength(0);
        PushUserInfo userInfo = config.userInfo;
        if (userInfo != null) {
            long uid = userInfo.getUserId();
            String token = userInfo.getToken();
            if (uid > 0 && !TextUtils.isEmpty(token)) {
                stringBuilder.append(uid).append("&").append(token);
            }
        }
        // Always written, even with no logged-in user; in that case the header value is the empty
        // string.
        header.put(config.logLevel + "&_token", stringBuilder.toString());

        String channel = config.channel;
        if (!TextUtils.isEmpty(channel)) {
            header.put("channel", channel);
        }
        header.put("impl", context.getPackageName());
        header.put("osversion", String.valueOf(Build.VERSION.SDK_INT));

        // HashMap gives no iteration order, so header insertion order is not fixed; each key
        // appears only once, so order does not change the result.
        for (Map.Entry<String, String> entry : header.entrySet()) {
            if (entry == null) {
                continue;
            }
            // A header that OkHttp rejects, for example because of characters it does not allow,
            // is printed and skipped. The remaining headers are still applied.
            try {
                request.header(entry.getKey(), entry.getValue());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return request;
    }

    @Override
    public Map getSignatureCommonParams() {
        // Unlike the headers, these keys carry no log-level prefix. The "device" value here is
        // only the platform label, without the token or version.
        ConcurrentHashMap<String, String> commonParams = new ConcurrentHashMap<>();
        PushConfig config = XmPushManager.getInstance().getConfig();
        String channel = config.channel;
        if (!TextUtils.isEmpty(channel)) {
            commonParams.put("channel", channel);
        }
        PushUserInfo userInfo = config.userInfo;
        if (userInfo != null) {
            long uid = userInfo.getUserId();
            String token = userInfo.getToken();
            if (uid > 0 && !TextUtils.isEmpty(token)) {
                commonParams.put("uid", String.valueOf(uid));
                commonParams.put("token", token);
            }
        }
        commonParams.put("device", isPad ? "androidpad" : "android");
        commonParams.put("deviceId", BaseDeviceUtil.getAndroidId(context));
        commonParams.put("version", BaseDeviceUtil.getVersion(context));
        commonParams.put("impl", context.getPackageName());
        return commonParams;
    }
}
