/*
 * Reports push receipt and click statistics to the push server. Click uploads are signed with
 * XmPushManager.signCommonParams and posted as JSON through postStat. Receipt uploads go through
 * the XLOG channel, the HTTP channel or both, depending on uploadType. HTTP receipts are signed
 * and sent as a GET with query parameters through getStat. Both request helpers ask the configured
 * IPushParamsSupplier to add common headers and run the call synchronously on XmPushManager's HTTP
 * client. For that reason, callers must not invoke them on a thread that cannot block.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.xmpushservice.model.PushStat;
import com.ximalaya.ting.android.xmpushservice.model.UploadType;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;


/**
 * 默认的推送统计上传。
 */
public class DefaultPushStateUploader implements IPushStatUploader {
    public static final String tag = "DefaultPushStateUploader";
    public final Context context;

    //上报方式，xlog和http，默认xlog
    public UploadType uploadType;

    /**
     * Defaults to XLOG, which sends receipts only through XmPushManager.uploadPushStat and never
     * over HTTP.
     */
    public DefaultPushStateUploader(Context context){
        this(context,UploadType.XLOG);
    }

    public DefaultPushStateUploader(Context context, UploadType uploadType){
        this.context = context;
        this.uploadType = uploadType;
    }

    /**
     * Posts params as a JSON body to the post URL for the current app type and returns the parsed
     * response. It returns null if the request, the body read or the JSON parse throws. The
     * deviceId is added only when both the map and the manager's device id are non-null, and this
     * changes the caller's map.
     */
    public JSONObject postStat(Map params) {
        String url = PushUrlBuilder.getPostUrl(XmPushManager.getInstance().getAppType());
        if (params != null && XmPushManager.getInstance().getDeviceId() != null) {
            params.put("deviceId", XmPushManager.getInstance().getDeviceId());
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), XmPushManager.getGson().toJson(params));
        Request.Builder builder = new Request.Builder().url(url)
                .post(requestBody);
        IPushParamsSupplier paramsSupplier = XmPushManager.getInstance().getParamsSupplier();
        if (paramsSupplier != null) {
            // May replace the builder with null if the supplier returns null; build() then throws
            // outside the try block.
            builder = paramsSupplier.addCommonHeader(builder, url);
        } else {
            Logger.d(tag, "pushClick: mPushParamsSupplier == null");
        }

        Request request = builder.build();
        try {
            Response response = XmPushManager.getInstance().getHttpClient().newCall(request).execute();
            String body = response.body().string();
            return new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends params as query parameters on the base URL with a GET. As with postStat, it returns
     * null on any failure.
     */
    public JSONObject getStat(Map params) {
        String url = PushUrlBuilder.getBaseUrl(XmPushManager.getInstance().getAppType());
        url = PushUrlBuilder.appendParams(url, params);

        Request.Builder builder = new Request.Builder().url(url);

        IPushParamsSupplier paramsSupplier = XmPushManager.getInstance().getParamsSupplier();
        if (paramsSupplier != null) {
            builder = paramsSupplier.addCommonHeader(builder, url);
        }

        Request request = builder.build();
        try {
            Response response = XmPushManager.getInstance().getHttpClient().newCall(request).execute();
            String body = response.body().string();
            return new JSONObject(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean uploadPushClick(PushStat pushStat) {
        // msgId and provider are always sent, while the optional recSrc, recTrack and url are left
        // out when empty rather than sent blank.
        Map params = new ArrayMap();
        params.put("msgId", pushStat.msgId);
        params.put("provider", pushStat.provider);
        if (!TextUtils.isEmpty(pushStat.recSrc)) {
            params.put("recSrc", pushStat.recSrc);
        }
        if (!TextUtils.isEmpty(pushStat.recTrack)) {
            params.put("recTrack", pushStat.recTrack);
        }
        if (!TextUtils.isEmpty(pushStat.url)) {
            params.put("url", pushStat.url);
        }
        params.put("createTime", String.valueOf(pushStat.createTime));
        String sign = XmPushManager.getInstance().signCommonParams(context, params);
        // Added after signing, so the signature is computed over every other parameter but not
        // over itself.
        params.put("signature", sign);
        try {
            JSONObject jsonObject = postStat(params);
            // A null result from postStat makes optInt throw NullPointerException. The catch turns
            // that into false, the same as any "ret" other than 0 or a missing "ret", which
            // defaults to -1.
            if (jsonObject.optInt("ret", -1) == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean uploadPushClickWithParams(Map inputParams) {
        if (inputParams == null) {
            return false;
        }
        // Copies the input into a new map, so the signature added below does not appear in the
        // caller's map.
        Map params = new ArrayMap();
        params.putAll(inputParams);
        String sign = XmPushManager.getInstance().signCommonParams(context, params);
        params.put("signature", sign);
        try {
            JSONObject jsonObject = postStat(params);
            if (jsonObject.optInt("ret", -1) == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean uploadPushReceive(PushStat pushStat) {
        Map map = new HashMap();
        try {
            map.put("bundleId", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("msgId", pushStat.msgId);
        map.put("provider", pushStat.provider);
        boolean successByHttp = false;
        // Unlike click uploads, missing recSrc and recTrack are sent as empty strings, so the key
        // set is the same on every receipt.
        map.put("recSrc", pushStat.recSrc != null ? pushStat.recSrc : "");
        map.put("recTrack", pushStat.recTrack != null ? pushStat.recTrack : "");
        map.put("createTime", String.valueOf(pushStat.createTime));
        map.put("versionName", "" + PushUtil.getVersionName(context));
        map.put("versionCode", "" + PushUtil.getVersionCode(context));
        // XLOG sends only through xlog, HTTP only over HTTP, and any other value, including null,
        // enables both. When both run, the HTTP result alone decides the return value.
        boolean isEnableXlog = uploadType != UploadType.HTTP;
        boolean isEnableHttp = uploadType != UploadType.XLOG;
        if (isEnableXlog) {
            //用xlog 方式上报
            XmPushManager.getInstance().uploadPushStat("pnsReceive", "xlog_pns_receive", XmPushManager.getGson().toJson(map));
            // Marks success as soon as the xlog upload is handed off; the outcome of
            // uploadPushStat is not checked.
            successByHttp = true;
        }

        if (isEnableHttp) {
            String sign = XmPushManager.getInstance().signCommonParams(context, map);
            // The signature covers everything in the map, including the xlog-only fields such as
            // bundleId and version info, because they were added before signing.
            map.put("signature", sign);
            JSONObject jsonObject = getStat(map);
            if (jsonObject == null) {
                return false;
            }
            return jsonObject.optInt("ret", -1) == 0;
        }
        return successByHttp;
    }
}
