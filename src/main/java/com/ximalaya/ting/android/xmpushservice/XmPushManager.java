/*
 * Holds the process-wide push state: the applied PushConfig, the Getui and JPush registration ids,
 * pluggable suppliers and uploaders, a lazily built OkHttpClient and three retry counters.
 * applyConfig must come before init or initWithHttpClient, since initialization returns early
 * without a config, and init then starts the Getui and JPush SDKs on a worker thread.
 * bindPushProvider and updateUidAndRebind route to bindApp, which sends a signed form POST handled
 * by BindAppCallback. bindManufacturer posts a JSON body handled by BindManufacturerCallback.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.scenarios.api.JScenarios;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTNotificationMessage;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmpushservice.getui.GeTuiGuardTempActivity;
import com.ximalaya.ting.android.xmpushservice.getui.XmGetuiLocalBroadCastReceiver;
import com.ximalaya.ting.android.xmpushservice.jpush.XMJPUSHDataControl;
import com.ximalaya.ting.android.xmpushservice.model.PushStat;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import logging.XlogManager;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class XmPushManager {

    /**
     * Volatile because the worker-thread init task and the bind paths read it while applyConfig
     * may replace it. A null value makes init, binding and rebinding return early.
     */
    public volatile PushConfig config;
    /**
     * Last registration id passed to bindApp for each provider. updateUidAndRebind reuses these
     * and skips a provider whose id is still empty.
     */
    public volatile String getuiRegId;
    public volatile String jpushRegId;
    /**
     * Raw list read by notifyInitCallbacks, which casts each non-null element to
     * IPushInitCallback.
     */
    public List initCallbacks;
    public IXmPushReceiver receiver;
    public IPushMessageHandler messageHandler;
    public IPushGuardListener guardListener;
    public IPushParamsSupplier paramsSupplier;
    public IPushStatUploader statUploader;
    public IPushProcessWorkListener workListener;
    /**
     * Attempt counters: bindApp and bindManufacturer increment them before sending and refuse once
     * the value reaches 3. The Getui and JPush counters are reset only by updateUidAndRebind and
     * bindPushProvider type 2, and nothing in this class resets the manufacturer counter.
     */
    public AtomicInteger getuiBindRetries = new AtomicInteger(0);
    public AtomicInteger jpushBindRetries = new AtomicInteger(0);
    public AtomicInteger manufacturerBindRetries = new AtomicInteger(0);
    public OkHttpClient httpClient;
    public static Gson gson;

    /**
     * Shared Gson used to serialize the manufacturer bind body, created on first use.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public interface PushConfigMarker {

    }

    /**
     * Set to true once initWithHttpClient gets past its config check, and nothing in this class
     * clears it.
     */
    public static volatile boolean initialized;

    public interface PushErrorCallback {
        void onError(String errorMsg);
    }

    /**
     * 获取 OkHttpClient
     */
    public OkHttpClient getHttpClient() {
        // Created on first use unless initWithHttpClient supplied a client. Bind requests and
        // their retries all share this client.
        if(httpClient == null){
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * 获取推送配置信息
     */
    public PushConfig getConfig() {
        return config;
    }

    /**
     * Returns config.appId, the same value bindApp and bindManufacturer send as deviceId, or null
     * before any config is applied.
     */
    public String getDeviceId() {
        if(config == null) {
            return null;
        }
        return config.appId;
    }

    public PushConfigMarker getPushConfigMarker() {
        return null;
    }

    /**
     * 获取类型，未配置时为1
     */
    public int getAppType() {
        // Returns config.logLevel, which the bind methods pass to PushUrlBuilder to pick the URL.
        // With no config the value is 1.
        if(config != null){
            return config.logLevel;
        }
        return 1;
    }

    /**
     * The instance is built when getInstance first touches this holder, relying on JVM class
     * initialization to create it once.
     */
    public abstract static class SingletonHolder {
        public static final XmPushManager instance = new XmPushManager();
    }

    public static XmPushManager getInstance() {
        return SingletonHolder.instance;
    }

    public IXmPushReceiver getReceiver() {
        return receiver;
    }

    public IPushMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public IPushParamsSupplier getParamsSupplier() {
        return paramsSupplier;
    }

    public IPushStatUploader getStatUploader() {
        return statUploader;
    }

    public IPushGuardListener getGuardListener() {
        return guardListener;
    }

    public IPushProcessWorkListener getWorkListener() {
        return workListener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init(final Context context) {
        initWithHttpClient(context, null);
    }

    public void initWithHttpClient(final Context context, OkHttpClient httpClient) {
        // A repeat call after success is tracked as INIT_FAIL and ignored.
        if (isInitialized()) {
            Logger.d("XmPushManager", "XmPushservice had inited");
            ModuleTrackType.INIT_FAIL.trackMessage("XmPushManager", "XmPushservice had inited");
            return;
        }

        Logger.d("XmPushManager", "XmPushservice start init");

        // Returns without setting initialized, so the call can be made again after applyConfig.
        if (config == null) {
            return;
        }
        if(httpClient != null){
            this.httpClient = httpClient;
        }

        initialized = true;

        // Only defaults are installed here. A supplier or uploader given in the config is not
        // copied by init, so it has to come from applyConfig.
        if (statUploader == null && config.statUploader == null) {
            statUploader = new DefaultPushStateUploader(context);
        }

        if (config.paramsSupplier == null) {
            paramsSupplier = new DefaultPushParamsSupplier(context);
        }

        // 初始化推送SDK
        XmAppHelper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                PushStat.init(context);

                // The config is read again inside the task because the volatile field may have
                // been replaced before the worker runs.
                if (config == null) {
                    ModuleTrackType.INIT_FAIL.trackMessage("XmPushManager", "XmPushservice register mInitConfig == null");
                    Logger.w("XmPushManager", "XmPushservice register mInitConfig == null");
                    return;
                }

                if (config.receiveEnabled) {
                    //接收个推消息
                    IntentFilter getuiMessage = new IntentFilter(GetuiConstants.getuiActionClass);
                    // Broadcasts are accepted only from senders holding the package name plus
                    // GetuiConstants.permissionSend.
                    context.registerReceiver(new XmGetuiLocalBroadCastReceiver(), getuiMessage, context.getPackageName() + GetuiConstants.permissionSend, null);

                    registerGuardActivity(context);
                    PushManager.getInstance().initialize(context);
                    if (config.uploadEnabled) {
                        if (TextUtils.isEmpty(PushManager.getInstance().getClientid(context))) {
                            PushManager.getInstance().setSilentTime(context, 23, 0);// 设置免打扰时间
                        }
                    }
                }

                //初始化极光
                if (config.notifyEnabled) {
                    // The region is applied through JCoreInterface data control only when one is
                    // configured.
                    if (!TextUtils.isEmpty(config.region)) {
                        //设置地区
                        JCoreInterface.setDataControl(context, new XMJPUSHDataControl(config.region));
                    }
                    //设置调试日志
                    JPushInterface.setDebugMode(config.debugEnabled);
                    //初始化极光 Scenes
                    JScenarios.init(context);
                    // The JPush silence period runs from 23:00 to 07:00.
                    if (config.uploadEnabled) {
                        //设置免打扰时间
                        JPushInterface.setSilenceTime(context, 23, 0, 7, 0);
                    }
                }
            }
        });
    }

    public void applyConfig(Context context, PushConfig config) {
        // The field is replaced even with null, which disables init and binding. Otherwise the
        // config's uploader and supplier are installed, or fresh defaults when they are absent.
        this.config = config;
        if (this.config == null) {
            return;
        }
        // 构造StatUploader
        if (config.statUploader != null) {
            this.statUploader = config.statUploader;
        } else {
            this.statUploader = new DefaultPushStateUploader(context);
        }
        // 构造paramsSupplier
        if (config.paramsSupplier != null) {
            this.paramsSupplier = config.paramsSupplier;
        } else {
            this.paramsSupplier = new DefaultPushParamsSupplier(context);
        }
    }

    /**
     * 通知初始化完成
     *
     * @param moduleTrackType 内部初始化枚举
     */
    public void notifyInitCallbacks(ModuleTrackType moduleTrackType, String msg) {
        // Writes retCode and the optional errorMsg as one log entry, then calls each non-null
        // callback in list order. Nothing happens when no list is set.
        if (initCallbacks != null) {
            Map paramsX = new HashMap();
            paramsX.put("retCode", moduleTrackType.getCode());
            if (msg != null) {
                paramsX.put("errorMsg", msg);
            }
            XlogManager.writeEntry(XlogManager.LogEntry.create("push", "errormsg")
                    .addAll(paramsX));

            for (Object callback : initCallbacks) {
                if (callback == null) continue;
                ((IPushInitCallback) callback).onCallback(moduleTrackType, msg);
            }
        }
    }

    /**
     * Invokes PushManager's non-public registerPushActivity by reflection to register
     * GeTuiGuardTempActivity. Any failure, including a missing method, is printed and ignored so
     * init carries on.
     */
    public final void registerGuardActivity(Context context) {
        try {
            Class<PushManager> clazz = PushManager.class;
            Class[] paramTypes = {Context.class, Class.class};
            Method getActionMethod = clazz.getDeclaredMethod("registerPushActivity", paramTypes);
            getActionMethod.setAccessible(true);
            getActionMethod.invoke(PushManager.getInstance(), context, GeTuiGuardTempActivity.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        getPushConfigMarker();
    }

    /**
     * 设置信息接收器
     *
     * @param receiver
     */
    public void setReceiver(IXmPushReceiver receiver) {
        this.receiver = receiver;
    }

    /**
     * 更新绑定用户信息
     *
     * @param uidProvider 新用户uid的提供者
     */

    public void updateUidAndRebind(Context context, PushUserInfo uidProvider) {
        if (config == null) {
            return;
        }
        // Stores the new user info first, so each rebind below sends the new uid. Each provider
        // with a known regId then has its counter reset and is bound again.
        config.userInfo = uidProvider;
        if (!TextUtils.isEmpty(jpushRegId)) {
            jpushBindRetries.set(0);
            bindPushProvider(0, context, jpushRegId, null);
        }
        if (!TextUtils.isEmpty(getuiRegId)) {
            getuiBindRetries.set(0);
            bindPushProvider(1, context, getuiRegId, null);
        }
    }

    public void uploadPushStat(String sessionUUID, String msg, String exceptio) {
        XlogManager.logEvent(sessionUUID, msg, exceptio);
    }

    public synchronized void setNotificationFilter(Context context, List<String> filter) {
        // A null list clears the filter by passing an empty list. Otherwise each string becomes
        // the content of one GTNotificationMessage, and synchronized serializes calls on this
        // instance.
        if (filter == null) {
            PushManager.getInstance().setNotificationFilterList(context, new ArrayList<GTNotificationMessage>());
        } else {
            List<GTNotificationMessage> result = new ArrayList<GTNotificationMessage>(filter.size());
            for (String contnet : filter) {
                GTNotificationMessage notificationMessage = new GTNotificationMessage();
                notificationMessage.setContent(contnet);
                result.add(notificationMessage);
            }
            PushManager.getInstance().setNotificationFilterList(context, result);
        }
    }

    /**
     * 调用该接口使 deviceToken 与 用户信息 绑定
     *
     * @param providerType
     *            0-jpush 1-getuiClientId 2-二者都
     * @param context
     * @param callback
     */
    public void bindPushProvider(int providerType, final Context context, final String regId, final PushErrorCallback callback) {
        if (config == null) {
            return;
        }
        // appId is required. Without it the error callback receives "deviceToken == null" and
        // nothing is sent.
        if (!TextUtils.isEmpty(config.appId)) {
            final OkHttpClient httpClient = getHttpClient();
            // Type 2 resets both counters and sends JPush, then Getui, with the same regId. Types
            // 0 and 1 keep their counters, so they may be refused once three attempts are used.
            if (providerType == 2) {
                jpushBindRetries.set(0);
                getuiBindRetries.set(0);
                bindApp(0, context, httpClient, regId, callback);
                bindApp(1, context, httpClient, regId, callback);
                return;
            }
            bindApp(providerType, context, httpClient, regId, callback);
        } else {
            Logger.d("XmPushManager", "bindApp deviceToken == null");
            if (callback != null) {
                callback.onError("deviceToken == null");
            }
        }
    }

    /**
     * 绑定用户信息
     *
     * @param client
     * @param providerType : 0: 极光  1: 个推
     * @param callback
     */
    public void bindApp(final int providerType, final Context context, final OkHttpClient client, final String regId, final PushErrorCallback callback) {
        if (config == null) {
            if (callback != null) {
                callback.onError("mInitConfig = null");
            }
            return;
        }
        String getuiBindUrl = "";
        String jpushBindUrl = "";
        String bindUrl = "";
        String appName = "";
        Map<String, String> paramsX = new ArrayMap<String, String>();
        if (providerType == 0) {// 极光
            // Check then increment. For example, a counter at 2 passes, becomes 3 and the request
            // is sent. The next call sees 3 and returns silently, without calling the error
            // callback.
            if (jpushBindRetries.get() >= 3) {
                return;
            }
            jpushBindRetries.incrementAndGet();
            // The regId is recorded before sending, so updateUidAndRebind reuses it even if this
            // bind fails.
            jpushRegId = regId;
            appName = "jiguang";
            jpushBindUrl = PushUrlBuilder.getJPushBindUrl(getAppType());
            bindUrl = jpushBindUrl;
        } else {
            appName = "getuiNew";
            if (getuiBindRetries.get() >= 3) {
                return;
            }
            getuiBindRetries.incrementAndGet();
            getuiRegId = regId;
            getuiBindUrl = PushUrlBuilder.getGetuiBindUrl(getAppType());
            bindUrl = getuiBindUrl;
        }

        paramsX.put("pushProvider", appName);
        paramsX.put("regId", regId);
        if (config.appId != null) {
            paramsX.put("deviceId", config.appId);
        }
        if (config.appSecret != null) {
            paramsX.put("version", config.appSecret);
        }

        try {
            paramsX.put("bundleId", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramsX.put("manufacturer", BaseDeviceUtil.getManufacturer());
        paramsX.put("channel", config.channel);
        paramsX.put("isOpenPush", String.valueOf(config.statEnabled));
        paramsX.put("deviceType", "2");
        PushUserInfo userInfo = config.userInfo;
        if (userInfo != null) {
            long uid = userInfo.getUserId();
            if (uid > 0) {
                paramsX.put("uid", String.valueOf(uid));
            }
        }
        //增加签名
        String sign = EncryptUtil.getInstance(context).getSignatureV2(context, paramsX);
        if (!TextUtils.isEmpty(sign)) {
            paramsX.put("signature", sign);
        }

        if (PushUtil.isHuawei()) {
            int huaweiVersionCode = PushUtil.getHuaweiVersionCode(context);
            paramsX.put("hmsVersion", String.valueOf(huaweiVersionCode));
            // Version codes at or above 30000100 report hmsAvailable as true.
            boolean isSupport = huaweiVersionCode >= 30000100;
            paramsX.put("hmsAvailable", isSupport ? "true" : "false");
            Logger.d("miPush", "hmsVersionCode: " + huaweiVersionCode);
        }

        // 设备音量
        paramsX.put("streamVolume", PushUtil.getVolumeLevel(context));

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : paramsX.entrySet()) {
            // Null values, such as an unset channel, are left out so that no null reaches the form
            // builder.
            if (entry.getValue() == null) {
                continue;
            }
            builder.add(entry.getKey(), entry.getValue());
        }

        RequestBody postBodyX = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        if (paramsSupplier != null) {
            paramsSupplier.addCommonHeader(requestBuilder, bindUrl);
        }
        Logger.d("XmPushManager", "requestBindApp regId = " + regId + "\n"
                + "deviceId = " + config.appId + "\n"
                + "pushProvider = " + appName);

        Request request = requestBuilder.url(bindUrl).post(postBodyX).build();
        Call call = client.newCall(request);
        // The reply goes to BindAppCallback, which may schedule a retry on the UI thread using the
        // same client and regId.
        call.enqueue(new BindAppCallback(XmPushManager.this, providerType, context, client, regId, callback));
    }

    /**
     * 绑定厂商token
     *
     * @param type          厂商类型
     * @param token         回调token
     * @param context       上下文
     */
    public void bindManufacturer(final Context context, final ManufacturerType type, final String token) {
        // The counter is incremented before the config and token checks, so an early return still
        // uses up one of the three attempts.
        if (manufacturerBindRetries.get() >= 3) {
            return;
        }
        manufacturerBindRetries.incrementAndGet();
        final OkHttpClient httpClient = getHttpClient();
        if (config == null){
            return;
        }
        if (TextUtils.isEmpty(token)) {
            ModuleTrackType.BIND_MANUFACTURER_FAIL.trackMessage("XmPushManager", "empty manufacturerToken");
            return;
        }

        Map<String, Object> paramsX = new ArrayMap<>();
        if (config.appId != null) {
            paramsX.put("deviceId", config.appId);
        }

        try {
            paramsX.put("bundleId", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike bindApp, the body is JSON, not a form, and the provider is sent as its code
        // converted to a string.
        paramsX.put("manufacturerProvider", type.getCode() + "");
        paramsX.put("manufacturerToken", token);

        String gsonString = getGson().toJson(paramsX);
        RequestBody postBodyX = RequestBody.create(MediaType.parse("application/json"), gsonString);

        String bindUrl = PushUrlBuilder.getManufacturerBindUrl(getAppType());
        Request.Builder requestBuilder = new Request.Builder();
        if (paramsSupplier != null) {
            paramsSupplier.addCommonHeader(requestBuilder, bindUrl);
        }
        Request request = requestBuilder.url(bindUrl).post(postBodyX).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new BindManufacturerCallback(this, context, type, token));
    }

    public String signCommonParams(Context context, Map params) {
        if (paramsSupplier == null) {
            return "";
        }

        // Without a supplier the result is an empty string. Otherwise PushSignatureHelper signs
        // the supplier's common params together with the given map.
        return PushSignatureHelper.sign(context, paramsSupplier.getSignatureCommonParams(), params);
    }
}
