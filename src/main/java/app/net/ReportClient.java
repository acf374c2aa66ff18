/*
 * Sends requests through HttpRequester and handles the outcome. On a response, it stores the
 * response time and builds a flat JSON string from the single-valued response headers. It passes
 * that string and the body to SignUtils.sign, then applies the decoded JSON as server
 * configuration. On a failure, it either reschedules the request through RetryRunnable on the
 * main-thread handler, switches to another base URL after an UnknownHostException, or caches a
 * timeout error under "k_lcster". Cached errors are resent one at a time through sendTrace; each
 * entry is removed once acknowledged, and retryCount limits how many flushes run before the cache
 * is simply cleared.
 */
package app.net;

import app.error.JavaError;
import app.error.NativeError;
import app.xuid.util.ThreadPool;
import app.xuid.util.Logger2;
import app.xuid.util.RequestHeaders;
import app.xuid.util.ShellUtils;
import app.xuid.util.SignUtils;
import app.xuid.util.SpUtils;
import device.XuidManager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReportClient {

    public static final String TAG = "OooOOO";

    /**
     * Bound to the app's main looper in the static initializer, so retries posted by scheduleRetry
     * fire on the main thread; RetryRunnable then hands the real request to the thread pool.
     */
    public static final Handler mainHandler;

    static {
        mainHandler = new Handler(xuid.XuidManager.getDefaultInstance().getApp().getMainLooper());
    }

    /**
     * delay is in seconds and doubles as the retry flag: a value above -1 lets a failure be
     * rescheduled, while -1 or less marks the final attempt. path is kept so AppUtils.buildUrl can
     * rebuild the URL after a host lookup failure.
     */
    public static void sendRequest(Map headers, final byte[] body, final String url, final String path, final int delay) {
        HttpRequester.sendRequest(url, body, headers, new HttpRequester.ResponseListener() {

            @Override
            public void onResponse(Map header, byte[] data) {

                xuid.XuidManager core = xuid.XuidManager.getDefaultInstance();
                // The time is kept on the shared core object and persisted under "k_lsrctm"; prefs
                // are initialized lazily, and the write is skipped if that initialization fails.
                core.lastResponseTime = System.currentTimeMillis();
                SpUtils sp = SpUtils.getDefaultInstance();
                long lastResponseTime = core.lastResponseTime;
                if (sp.prefs != null || sp.initDefaultPrefs()) {
                    sp.prefs.edit().putLong("k_lsrctm", lastResponseTime).apply();
                }

                // With null headers, decoding and config are skipped and control goes straight to
                // the cached-error flush.
                if (header != null) {

                    Logger2.debug(TAG, "response suc");

                    StringBuilder builder = new StringBuilder();
                    builder.append("{");
                    for (Object key : header.keySet()) {
                        List value = (List) header.get(key);
                        // Keys that are null or empty, such as a status-line entry, are skipped,
                        // and so are values that are not exactly one item; e.g. Content-Type:
                        // [text/plain] becomes {"Content-Type":"text/plain"}.
                        if (TextUtils.isEmpty((String) key) || value == null || value.size() != 1) {
                            continue;
                        }
                        // A comma is added only when something already follows the opening brace,
                        // so the first kept entry has no leading comma.
                        if (builder.length() > 1) {
                            builder.append(",");
                        }
                        builder.append("\"");
                        builder.append((String) key);
                        builder.append("\"");
                        builder.append(":");
                        builder.append("\"");
                        builder.append((String) value.get(0));
                        builder.append("\"");
                    }
                    builder.append("}");
                    String json = null;
                    try {
                        // sign gets the header JSON plus the raw body and returns the decoded JSON
                        // text that is applied below.
                        json = SignUtils.sign(builder.toString(), data);

                    } catch (JavaError e) {
                        e.printStackTrace();
                    } catch (NativeError e) {
                        // On a native decode failure with a body present, the header JSON and body
                        // are Base64-encoded without line wraps and uploaded as a trace on the
                        // thread pool; any exception while building it is swallowed.
                        e.printStackTrace();
                        if (data != null) {

                            try {
                                String head = Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);
                                String body2 = Base64.encodeToString(data, Base64.NO_WRAP);

                                if (head != null && body2 != null) {

                                    JSONObject json2 = new JSONObject();
                                    json2.put("body", body2);
                                    json2.put("head", head);
                                    json2.put("error", "");
                                    json2.put("message", "decode body error~");

                                    // 上传
                                    ThreadPool.executor.execute(() -> {
                                        ReportClient.sendTrace(RequestHeaders.buildRequestBody(json2));
                                    });
                                }
                            } catch (Exception er) {
                            }
                        }
                        json = null;
                    }

                    // A null result returns early and skips both the cached-error flush and
                    // resetState, while a config parse error is only logged and the flow
                    // continues.
                    if (json != null) {
                        try {
                            applyServerConfig(json);
                        } catch (JavaError e) {
                            Logger2.logError(TAG, e.getMessage());
                        }
                    } else {
                        Logger2.logError(TAG, "decode failed");
                        return;
                    }
                }

                // 再次检测缓存的请求
                flushCachedErrors();

                xuid.XuidManager.getDefaultInstance().resetState();
            }

            @Override
            public void onError(Map header, String errMsg) {

                // A null message becomes empty so the contains checks below cannot throw.
                if (errMsg == null) errMsg = "";

                Logger2.logError(TAG, "request api failed : err = " + errMsg);

                boolean dnsHijacked = false;
                if (!TextUtils.isEmpty(errMsg)) {
                    // A host lookup failure switches to another base URL instead of retrying the
                    // same one.
                    if (errMsg.contains("UnknownHostException")) {
                        dnsHijacked = true;
                    }
                }

                // The labeled block lets every bail-out jump past the remaining handling while
                // still reaching resetState at the end.
                handle:
                {
                    if (dnsHijacked) {
                        // 最多切换3次地址
                        synchronized (AppUtils.class) {
                            // The check and increment happen under the AppUtils class lock; once
                            // the counter reaches 3, this kind of failure is no longer retried.
                            if (AppUtils.urlSwitch < 3) {
                                AppUtils.urlSwitch++;
                            } else {
                                break handle;
                            }
                        }

                        // The counter is incremented even when this attempt is final and no retry
                        // is scheduled.
                        if (delay > -1) {
                            String newUrl = AppUtils.buildUrl(path);
                            scheduleRetry(headers, body, newUrl, path, delay);
                        }
                    } else {

                        // 请求超时 网络异常
                        boolean timeoutError = !TextUtils.isEmpty(errMsg) && errMsg.contains("SocketTimeoutException");

                        if (timeoutError) {

                            // On the final attempt, a timeout is cached for later upload instead
                            // of retried. This happens only when the app holds
                            // ACCESS_NETWORK_STATE and the active network reports both internet
                            // and validated capabilities; otherwise the error is dropped.
                            if (delay <= -1) {
                                Context ctx = xuid.XuidManager.getDefaultInstance().getApp();

                                if (ctx != null) {
                                    // 检查网络状态权限
                                    if (ShellUtils.hasPermission(ctx, "android.permission.ACCESS_NETWORK_STATE")) {
                                        try {
                                            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService("connectivity");

                                            if (cm == null) {
                                                break handle;
                                            }

                                            // 检查网络状态
                                            Network network = cm.getActiveNetwork();
                                            if (network == null) {
                                                break handle;
                                            }

                                            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                                            if (capabilities == null
                                                    || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                                break handle;
                                            }

                                            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                                break handle;
                                            }

                                        } catch (Exception e) {
                                            break handle;
                                        }

                                        JSONObject jobj = buildErrorJson("TimeOutErr", errMsg);

                                        // A corrupt stored string yields null, and the error is
                                        // dropped.
                                        JSONArray objs = loadCachedErrors();
                                        if (objs == null) {
                                            break handle;
                                        }

                                        // The size check runs before appending, so the cache can
                                        // reach 11 entries: with 10 stored, 10 > 10 is false and
                                        // an 11th is added; with 11 stored, the new error is
                                        // dropped and a StoreErr trace is sent instead.
                                        if (objs.length() > 10) {
                                            // 超过10个 不储存
                                            saveError("StoreErr", "failed to store, errs are too much");
                                            break handle;
                                        }

                                        objs.put(jobj);

                                        SpUtils.getDefaultInstance().putString2("k_lcster", objs.toString());
                                    }
                                }
                            } else {
                                scheduleRetry(headers, body, url, path, delay);
                            }

                        } else {
                            // Other errors reuse the same URL and are retried only while delay
                            // allows; otherwise they are dropped.
                            if (delay > -1) {
                                scheduleRetry(headers, body, url, path, delay);
                            }
                        }
                    }
                }

                xuid.XuidManager.getDefaultInstance().resetState();
            }
        });
    }

    /**
     * 解析数据
     */
    public static void applyServerConfig(String json) throws JavaError {

        try {
            Logger2.debug(TAG, "decoded data: " + json);

            // Any exception, including a missing or non-object value, is rethrown as JavaError
            // carrying the original message; settings already written before the failure stay
            // written.
            JSONObject dataObj = new JSONObject(json);

            if (dataObj.has("data")) {
                JSONObject seedConf = dataObj.getJSONObject("data");

                // xuid and fp are applied only when non-empty, so an absent key keeps the current
                // values.
                String xuid = seedConf.optString("xuid");
                if (!TextUtils.isEmpty(xuid)) {
                    XuidManager.getInstance().setXuid(xuid, true);
                }

                String fp = seedConf.optString("fp");
                if (!TextUtils.isEmpty(fp)) {
                    XuidManager.getInstance().setFp(fp);
                }
            }

            if (dataObj.has("conf")) {
                JSONObject conf = dataObj.getJSONObject("conf");

                // optString returns an empty string for a missing key, so these checks pass every
                // time and an absent key stores an empty string.
                String global = conf.optString("global");
                if (global != null) {
                    SpUtils.getDefaultInstance().putString2("k_cgbl", global);
                }

                String init = conf.optString("init");
                if (init != null) {
                    SpUtils.getDefaultInstance().putString2("k_cint", init);
                }

                String report = conf.optString("report");
                if (report != null) {
                    SpUtils.getDefaultInstance().putString2("k_crpt", report);
                }

                String ticket = conf.optString("ticket");
                if (ticket != null) {
                    SpUtils.getDefaultInstance().putString2("k_crtck", ticket);
                }

                String tracking = conf.optString("tracking");
                if (tracking != null) {
                    SpUtils.getDefaultInstance().putString2("k_ctakg", tracking);
                }

                String headerFp = conf.optString("header_fp");
                // These flags change only when the key is present and non-empty; any value other
                // than "open" (case-insensitive) stores false.
                if (!TextUtils.isEmpty(headerFp)) {
                    SpUtils.getDefaultInstance().putBoolean2("k_fp_ct", "open".equalsIgnoreCase(headerFp));
                }

                String headerSeed = conf.optString("header_seed");
                if (!TextUtils.isEmpty(headerSeed)) {
                    SpUtils.getDefaultInstance().putBoolean2("k_sd_ct", "open".equalsIgnoreCase(headerSeed));
                }

                String deviceIdOffline = conf.optString("device_id_offline");
                if (!TextUtils.isEmpty(deviceIdOffline)) {
                    SpUtils.getDefaultInstance().putBoolean2("k_dio_ct", "open".equalsIgnoreCase(deviceIdOffline));
                }

                // collect
                JSONArray croot = conf.optJSONArray("collect");
                if (croot != null) {
                    String collect[] = new String[croot.length()];
                    for (int i = 0; i < croot.length(); i++) {
                        // Every element must be a string; any other type throws
                        // ClassCastException, which is wrapped in JavaError.
                        collect[i] = (String) croot.get(i);
                    }

                    // 从采集字段中移除下发的字段
                    xuid.XuidManager core = xuid.XuidManager.getDefaultInstance();
                    // Field names sent by the server are removed from core.collectFields.
                    for (String field : collect) {
                        core.collectFields.remove(field);
                    }

                }
            }

            Logger2.debug(TAG, "parse data suc");

        } catch (Exception e) {
            throw new JavaError(e.getMessage());
        }
    }

    /**
     * 定时重试
     */
    public static void scheduleRetry(Map headers, final byte[] body, final String url, final String path, final int delay) {
        final Map freezeHeaders = headers;
        // delay is converted to milliseconds, e.g. 5 becomes 5000.
        mainHandler.postDelayed(new RetryRunnable(freezeHeaders, body, url, path, delay), delay * 1000L);
    }

    /**
     * 读取缓存的失败请求
     */
    public static JSONArray loadCachedErrors() {
        // Returns a new empty array when nothing is stored, the parsed array otherwise, and null
        // when the stored text is not valid JSON; callers treat null as nothing to do.
        String errs = SpUtils.getDefaultInstance().getString("k_lcster", "");

        JSONArray objs = null;

        if (TextUtils.isEmpty(errs)) {
            // 创建新的
            objs = new JSONArray();
        } else {
            try {
                objs = new JSONArray(errs);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return objs;
    }

    /**
     * Counts flushes for the whole process; in these files it is only ever incremented.
     */
    public static int retryCount;

    /**
     * 重试失败的请求
     */
    public static void flushCachedErrors() {

        // The first eleven calls resend; from the twelfth call on, retryCount is above 10 and each
        // call empties the cache instead.
        if (retryCount > 10) {
            SpUtils.getDefaultInstance().putString2("k_lcster", "");
            return;
        }

        retryCount++;

        // 查找失败的请求 再次请求
        final JSONArray objs = loadCachedErrors();
        if (objs == null || objs.length() == 0) {
            // 无缓存请求
            return;
        }

        // Only the oldest entry is sent. When sendTrace succeeds, it removes that entry and calls
        // back here for the next, so entries go out one per round trip. A failure while building
        // the body is itself reported as a TraceErr.
        ThreadPool.executor.execute(() -> {
            try {
                // 最早的报错
                JSONObject obj = objs.getJSONObject(0);
                sendTrace(RequestHeaders.buildRequestBody(obj));
            } catch (Exception e) {
                saveError("TraceErr", e.getMessage());
            }
        });
    }

    /**
     * 异常上报
     */
    public static void sendTrace(final String trace) {

        // Tracing stops when the core is closed or when the "k_ctakg" value saved from the
        // server's "tracking" setting is "close" (case-insensitive).
        if (xuid.XuidManager.getDefaultInstance().isClosed()) {
            Logger2.logWarn(TAG, "xuid global is closed");
            return;
        }

        {
            boolean trackingClosed = false;
            try {
                trackingClosed = "close".equalsIgnoreCase(SpUtils.getDefaultInstance().getString("k_ctakg", ""));
            } catch (Exception e) {
                Logger2.logWarn(xuid.XuidManager.getDefaultInstance().tag, "tracking config value is wrong");
            }

            if (trackingClosed) {
                Logger2.logWarn(TAG, "xuid tracking is closed");
                return;
            }
        }

        String url = AppUtils.buildUrl("trace");

        // If getBytes throws, as with a null trace, an empty body is sent.
        byte[] data = new byte[0];
        try {
            data = trace.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
        }

        HttpRequester.sendRequest(url, data, null, new HttpRequester.ResponseListener() {
            @Override
            public void onResponse(Map header, byte[] bs) {

                // 上报成功 删除缓存错误
                final JSONArray objs = loadCachedErrors();
                if (objs != null && objs.length() != 0) {
                    final int total = objs.length();
                    // 删除成功的 缓存失败的
                    JSONArray nObjs = new JSONArray();
                    boolean failed = false;
                    for (int i = 0; i < total; i++) {
                        try {
                            JSONObject obj = objs.getJSONObject(i);
                            String cTrace = RequestHeaders.buildRequestBody(obj);
                            if (!cTrace.equals(trace)) {
                                nObjs.put(obj);
                            }
                        } catch (Exception e) {
                            saveError("TraceErr", e.getMessage());
                            failed = true;
                            break;
                        }
                    }

                    if (!failed) {
                        SpUtils.getDefaultInstance().putString2("k_lcster", nObjs.toString());

                        // Flushes again only when something was removed, so a trace that was never
                        // cached does not start a flush chain.
                        if (nObjs.length() != total) {
                            flushCachedErrors();
                        }
                    }
                }

                xuid.XuidManager.getDefaultInstance().resetState();
            }

            // A failed trace is neither cached nor retried; a cached entry stays for the next
            // flush.
            @Override
            public void onError(Map header, String errMsg) {
                xuid.XuidManager.getDefaultInstance().resetState();
            }
        });
    }

    public static void recordSeedTime() {
        xuid.XuidManager core = xuid.XuidManager.getDefaultInstance();
        core.lastSeedTime = System.currentTimeMillis();
        SpUtils sp = SpUtils.getDefaultInstance();
        long lastSeedTime = core.lastSeedTime;
        // The seed time is persisted under "k_lssdtm"; the write is skipped if prefs cannot be
        // initialized.
        if (sp.prefs == null && !sp.initDefaultPrefs()) {
            return;
        }
        sp.prefs.edit().putLong("k_lssdtm", lastSeedTime).apply();
    }

    public static void saveError(final String error, final String messsage) {
        // The error JSON is built on the pool thread, so its datetime is when the task runs; the
        // trace is not cached if it fails.
        ThreadPool.executor.execute(() -> {
            sendTrace(RequestHeaders.buildRequestBody(buildErrorJson(error, messsage)));
        });
    }

    /**
     * Builds {"error", "message", "datetime"}, with datetime in epoch milliseconds and a null
     * message replaced by ""; cached timeout entries use this shape.
     */
    public static JSONObject buildErrorJson(final String error, final String messsage) {
        JSONObject json = new JSONObject();
        try {
            String xmsg = messsage;
            if (xmsg == null) xmsg = "";
            json.put("error", error);
            json.put("message", xmsg);
            json.put("datetime", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

}
