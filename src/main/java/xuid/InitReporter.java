/*
 * Sends two kinds of device reports, an init request and a regular report, each gated by switches
 * read from the XuidManager singleton and stored preferences. init checks its arguments, sets up
 * the manager and, when the global, k_cint and stored-fp checks all allow it, fills cacheFields
 * and runs sendInit on ThreadPool.executor. report checks the k_crpt switch, stores the caller's
 * extra params, starts sensor listeners, applies a once-per-day gate for the everyday event,
 * stamps today's date in statusDetail and runs ensureIds in the background, which ends in
 * sendReport. Both send paths build a JSON object under "main", encode it with
 * SignUtils.encodeBody, take the body bytes from result[0] and extra header pairs from the JSON
 * string in result[1], and post through ReportClient.
 */
package xuid;

import app.error.NativeError;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.collection.ArrayMap;

import com.ximalaya.xuid.InitOptions;

import app.net.AppUtils;
import app.net.ReportClient;

import app.xuid.util.ThreadPool;

import app.xuid.util.Logger2;
import app.xuid.util.RequestHeaders;
import app.xuid.util.SignUtils;
import app.xuid.util.SpUtils;

import device.DeviceParamsManager;
import device.ElementCollector;
import device.LightSensorListener;
import device.ReceiverUnregistrar;
import device.SensorMonitor;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond tag; everything it reads and writes lives on
 * XuidManager.getDefault() and on static fields of AppUtils, so calls from several threads share
 * that state.
 */
public class InitReporter implements XuidService {

    public final String tag = InitReporter.class.getSimpleName();

    /**
     * Only NativeError from sendInit is caught and logged, so the pool task started by init ends
     * quietly on that error.
     */
    public final void startInit() {
        try {
            sendInit();
        } catch (NativeError e) {
            Logger2.logError(tag, e.getMessage());
        }
    }

    /**
     * Logging is switched on from the options before the null-application check, so that error is
     * printed according to isEnableLog; a null options object is replaced by a default-built one
     * first.
     */
    @Override
    public void init(final Context application, InitOptions initOptions) {

        if(initOptions == null) {
            Logger2.debug(tag,"optoions is null");
            initOptions = new InitOptions.Builder().build();
        }

        Logger2.enabled = initOptions.isEnableLog();

        if(application == null) {
            Logger2.logError(tag,"application is null******");
            return;
        }

        try {
            // Only an Application instance is accepted; any other Context, or any exception thrown
            // while XuidManager sets itself up, returns before the singleton is read below.
            if(application instanceof Application) {
                XuidManager.getInstance((Application) application).init(initOptions);
            } else {
                Logger2.logError(tag, "context is not application context");
                return;
            }
        } catch (Exception e){
            Logger2.logError(tag, "init failed : " + (e.getMessage() == null ? "err" : e.getMessage()));
            return;
        }

        // Read only after getInstance(application) has been called above, and the same instance is
        // used for every later step of init.
        final XuidManager xuidManager = XuidManager.getDefault();
        boolean shouldInit = false;
        if(!xuidManager.isClosed()) {

            XuidManager xuidManager1 = XuidManager.getDefault();
            boolean isClosed = false;
            try {
                // The k_cint preference defaults to "open"; only "close" in any letter case
                // disables init, and a failed read leaves isClosed false, so init goes ahead.
                isClosed = "close".equalsIgnoreCase(SpUtils.getDefaultInstance().getString("k_cint", "open"));
            } catch (Exception e){
                Logger2.logWarn(xuidManager1.tag, "init config value is wrong");
            }

            if(!isClosed) {

                // The init request is built only when loadFp returns null; with a stored value,
                // shouldInit stays false and nothing is sent.
                Object fp = device.XuidManager.getInstance().loadFp();
                if ((fp == null)) {
                    xuidManager.refreshSessionId();

                    xuidManager.setStatus("open");
                    // Cleared before refilling so repeated init calls do not leave duplicate names
                    // in the list; these names are the keys sendInit passes to
                    // DeviceParamsManager.getParams.
                    xuidManager.cacheFields.clear();
                    xuidManager.cacheFields.add("fp");
                    xuidManager.cacheFields.add("xuid");
                    xuidManager.cacheFields.add("lfp");
                    xuidManager.cacheFields.add("install_id");
                    xuidManager.cacheFields.add("request_id");
                    xuidManager.cacheFields.add("action");
                    xuidManager.cacheFields.add("ch_code");
                    xuidManager.cacheFields.add("new_channel_id");
                    xuidManager.cacheFields.add("pkg_name");
                    xuidManager.cacheFields.add("app_name");
                    xuidManager.cacheFields.add("app_version");
                    xuidManager.cacheFields.add("install_time");
                    xuidManager.cacheFields.add("update_time");
                    xuidManager.cacheFields.add("os");
                    xuidManager.cacheFields.add("os_version");
                    xuidManager.cacheFields.add("api_version");
                    xuidManager.cacheFields.add("sdk_version");
                    xuidManager.cacheFields.add("sign");
                    xuidManager.cacheFields.add("brand");
                    xuidManager.cacheFields.add("model");
                    xuidManager.cacheFields.add("manufacturer");
                    xuidManager.cacheFields.add("screen_scale");
                    xuidManager.cacheFields.add("screen_size");
                    xuidManager.cacheFields.add("elapsed_time");
                    xuidManager.cacheFields.add("boot_time");
                    xuidManager.cacheFields.add("memory_size");
                    xuidManager.cacheFields.add("batter_info");
                    xuidManager.cacheFields.add("batter_power");
                    xuidManager.cacheFields.add("batter_volume");
                    xuidManager.cacheFields.add("batter_temp");
                    xuidManager.cacheFields.add("batter_state");
                    xuidManager.cacheFields.add("volumes");
                    xuidManager.cacheFields.add("screen_brightness");
                    xuidManager.cacheFields.add("language");
                    xuidManager.cacheFields.add("country");
                    xuidManager.cacheFields.add("timezone");
                    xuidManager.cacheFields.add("client_time");
                    xuidManager.cacheFields.add("sdk_init_time");
                    xuidManager.cacheFields.add("last_request_id");
                    xuidManager.cacheFields.add("last_send_time");
                    xuidManager.cacheFields.add("last_recv_time");
                    xuidManager.cacheFields.add("build_version");
                    xuidManager.cacheFields.add("so_version");
                    xuidManager.cacheFields.add("hardware");
                    xuidManager.cacheFields.add("cpu_model");
                    xuidManager.cacheFields.add("cpu_abi");
                    xuidManager.cacheFields.add("cpu_core");
                    xuidManager.cacheFields.add("cpu_freq");

                    xuidManager.cacheFields.add("memory_total_size");
                    xuidManager.cacheFields.add("memory_used_size");
                    xuidManager.cacheFields.add("memory_free_size");

                    xuidManager.cacheFields.add("disk_total_size");
                    xuidManager.cacheFields.add("disk_used_size");
                    xuidManager.cacheFields.add("disk_free_size");

                    xuidManager.cacheFields.add("charge_state");

                    xuidManager.cacheFields.add("hostname");
                    xuidManager.cacheFields.add("linux_version");
                    xuidManager.cacheFields.add("net_type");
                    xuidManager.cacheFields.add("vpn");
                    xuidManager.cacheFields.add("proxy");
                    xuidManager.cacheFields.add("usb_debug");
                    xuidManager.cacheFields.add("get_params_used_time");
                    shouldInit = true;
                }
            } else {
                Logger2.logWarn(xuidManager.tag, "xuid init is closed");
            }
        } else {
            Logger2.logWarn(xuidManager.tag, "xuid global is closed");
        }

        // The request runs on ThreadPool.executor, so init returns before any encoding or network
        // work starts.
        if(shouldInit) {
            ThreadPool.executor.execute(new Runnable() {
                @Override
                public void run() {
                    startInit();
                }
            });
        }

    }

    @Override
    public void report(final Map<String,String> map) {
        XuidManager xuidManager = XuidManager.getDefault();
        // initNative runs once per manager; initialized is set only after it succeeds, so a
        // NativeError leaves it false and the next report call tries again.
        if(xuidManager.application != null && !xuidManager.initialized) {
            try {
                xuidManager.initNative();
                xuidManager.initialized = true;
            } catch (NativeError e) {
                Logger2.logError(xuidManager.tag, e.getMessage());
            }
        }

        if(!XuidManager.getDefault().isClosed()) {
            boolean isClosed = false;
            XuidManager xuidManager1 = XuidManager.getDefault();
            try {
                // Unlike k_cint, k_crpt defaults to the empty string, which counts as open; only
                // "close" in any letter case stops reporting, and a failed read also leaves it
                // open.
                isClosed = "close".equalsIgnoreCase(SpUtils.getDefaultInstance().getString("k_crpt", ""));
            } catch (Exception e){
                Logger2.logWarn(xuidManager1.tag, "report config value is wrong");
            }

            boolean shouldReport = true;
            if(!isClosed) {
                try {
                    // extraParams is replaced, not merged, and only for a non-empty map; a null or
                    // empty map keeps the extra params from an earlier call, which sendReport then
                    // sends under "ext".
                    if(map != null && map.size() != 0) {
                        try {
                            xuidManager.extraParams.clear();
                            xuidManager.extraParams.putAll(map);
                        } catch (Exception e){
                            Logger2.logError(xuidManager.tag, e.getMessage());
                        }
                    }

                    xuidManager.refreshSessionId();
                    // deviceFields names the elements left out of the report, and a sensor is
                    // started only when its name is absent; for example, excluding "gyroscope"
                    // skips SensorMonitor.
                    if(!xuidManager.deviceFields.contains("gyroscope")) {
                        SensorMonitor.startListening(xuidManager.application);
                    }

                    if(!xuidManager.deviceFields.contains("light")) {
                        // Registers a fresh listener on the light sensor, if the device has one
                        Context context = xuidManager.application;
                        // Called before a new LightSensorListener is stored in
                        // AppUtils.sensorListener and registered below.
                        AppUtils.unregisterSensorListener();
                        SensorManager sensorManager = null;
                        try {
                            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                            AppUtils.sensorManager = sensorManager;
                        } catch (Exception e) {
                        }
                        if(sensorManager != null) {
                            Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                            if(lightSensor == null) {
                                // With no light sensor on the device, the stored manager is
                                // cleared and no listener is created.
                                AppUtils.sensorManager = null;
                            } else {
                                LightSensorListener listener = AppUtils.sensorListener = new LightSensorListener();
                                try {
                                    AppUtils.sensorManager.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the option and sensor steps resets the manager state and
                    // cancels this report, so no request is queued.
                    Logger2.logError(xuidManager.tag, e.getMessage());
                    xuidManager.resetState();
                    shouldReport = false;
                }

            } else {
                Logger2.logWarn(xuidManager.tag, "xuid report is closed");
                shouldReport = false;
            }

            if(!shouldReport) {
                return;
            }
        } else {
            Logger2.logWarn(xuidManager.tag, "xuid global is closed");
            return;
        }

        // Status is set before the daily gate, so an everyday event that is skipped still leaves
        // the status as "report".
        XuidManager.getDefault().setStatus("report");

        // 每日一报
        if(map != null && map.size() > 0) {
            String event = map.get("event");
            if("everyday".equals(event)) {
                // statusDetail holds the date written by the last report that reached the end of
                // this method, in yyyy-MM-dd form with the default locale; when it equals today's
                // date, the everyday event is dropped, so at most one such event passes per day.
                String lastReportDate = XuidManager.getDefault().statusDetail;
                String ensureEventDate = "";
                try {
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    ensureEventDate = f.format(new Date());
                } catch (Exception e) {

                }
                if(lastReportDate.equals(ensureEventDate)) {
                    Logger2.debug(tag, "report event date is same as last report event");
                    return;
                }
            }
        }

        XuidManager xuidManager2 = XuidManager.getDefault();
        String dateStr = "";
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateStr = f.format(new Date());
        } catch (Exception e) {

        }
        // Every report that passes the gates, whatever its event, stamps today's date here, so a
        // later everyday event on the same day is skipped.
        xuidManager2.statusDetail = dateStr;

        // Id generation and the request run off the caller's thread; report itself returns right
        // after queuing them.
        ThreadPool.executor.execute(new Runnable() {
            @Override
            public void run() {
                ensureIds();
            }
        });
    }

    /**
     * Copies the key/value pairs of the JSON string in params[1] into m.
     */
    public final void putJsonParams(Object[] params, Map<String,String> m) {
        // Only a String in params[1] is parsed; any other type leaves m unchanged, and malformed
        // JSON fails in the constructor, so nothing is added.
        if(params[1] instanceof String) {
            try {
                JSONObject paramsJson = new JSONObject((String)params[1]);
                Iterator<String> jsonKeys = paramsJson.keys();
                while (jsonKeys.hasNext()) {
                    String key = jsonKeys.next();
                    // optString gives the string form of each value, for example the number 5
                    // becomes "5", and an existing entry in m with the same key is overwritten.
                    String value = paramsJson.optString(key);
                    m.put(key,value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires result[0] to be a byte array; anything else, including null, is logged and raised
     * as NativeError, which stops the send.
     */
    public final byte[] getBody(Object[] result) throws NativeError {
        byte[] body;
        if(result[0] instanceof byte[]) {
            body = (byte[]) result[0];
        } else {
            Logger2.logError(tag, "body data is wrong");
            throw new NativeError("body data is wrong");
        }
        return body;
    }

    /**
     * A missing xuid triggers generateUuid, and a seed is generated when neither fp nor seed is
     * stored; a NativeError here is only logged, so the steps below still run.
     */
    public final void ensureIds() {
        try {
            XuidManager xuidManager = XuidManager.getDefault();

            if(TextUtils.isEmpty(device.XuidManager.getInstance().loadXuid())) {
                xuidManager.generateUuid();
            }

            if(TextUtils.isEmpty(device.XuidManager.getInstance().resolveInfo(null).getFp()) &&
                    TextUtils.isEmpty(device.XuidManager.getInstance().resolveInfo(null).getSeed())) {
                xuidManager.generateSeed();
            }
        } catch (NativeError e) {
            Logger2.logError(tag, e.getMessage());
        }

        try {
            // Runs whatever the checks above found, with its NativeError printed rather than
            // logged.
            XuidManager.getDefault().generateSeed();
        } catch (NativeError e) {
            e.printStackTrace();
        }

        try {
            // Runs even if id generation failed; a NativeError from it ends the pool task with a
            // log line.
            sendReport();
        } catch (NativeError e) {
            Logger2.logError(tag, e.getMessage());
        }
    }

    /**
     * Builds {"main": {...}} from the values for cacheFields; if filling jsonMain fails, main.put
     * is never reached and the body encoded is an empty JSON object.
     */
    public final void sendInit() throws NativeError {
        List<String> keys = XuidManager.getDefault().cacheFields;

        JSONObject main = new JSONObject();
        JSONObject jsonMain = new JSONObject();

        Map<String,String> m = DeviceParamsManager.getInstance().getParams(keys);

        try {
            RequestHeaders.putHeadersIntoJson(jsonMain,m);
            main.put("main",jsonMain);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String originBody = main.toString();
        ReceiverUnregistrar.unregisterReceiver();
        // The result must hold exactly two items, the body bytes in result[0] and a JSON string of
        // header pairs in result[1]; a null or differently sized result stops the init with
        // NativeError.
        Object[] result = SignUtils.encodeBody(originBody, 1);
        if(result == null || result.length != 2) {
            Logger2.logError(tag, "encode init body failed");
            throw new NativeError("encode init body failed");
        }

        byte[] body = getBody(result);

        // buildHeaders(true) marks the init headers, against false in sendReport; pairs from
        // result[1] are added afterwards and replace headers with the same name.
        Map<String,String> header = RequestHeaders.buildHeaders(true);
        putJsonParams(result, header);
        ReportClient.recordSeedTime();
        // The URL, the name "open" and the number 5 passed here differ from sendReport only in the
        // "open"/"report" name.
        ReportClient.sendRequest(header, body, AppUtils.buildUrl("open"), "open", 5);
    }

    /**
     * Collects values from every ElementCollector except the excluded deviceFields, adds
     * get_params_used_time, puts them under "main" with extraParams under "ext", then encodes and
     * sends the body.
     */
    public final void sendReport() throws NativeError {
        List<String> keys = XuidManager.getDefault().deviceFields;
        Map<String,String> extraMap = XuidManager.getDefault().extraParams;

        JSONObject main = new JSONObject();
        JSONObject jsonMain = new JSONObject();
        JSONObject ext = new JSONObject();

        DeviceParamsManager deviceParamsManager = DeviceParamsManager.getInstance();
        Object[] result = null;

        // keys holds the elements that are left out of the collected params
        CopyOnWriteArrayList<String> excluded;
        // A null deviceFields means nothing is excluded; a non-null list, even an empty one, is
        // copied so later changes to deviceFields do not affect this pass.
        if(keys != null) {
            excluded = new CopyOnWriteArrayList<>();
            if(keys.size() > 0) {
                excluded.addAll(keys);
            }
        } else {
            excluded = null;
        }

        ArrayMap<String,String> m = new ArrayMap<>();
        long startTime = System.currentTimeMillis();
        // All collector results go into the one map m, so a key returned by a later collector
        // overwrites the same key from an earlier one.
        for (ElementCollector collector : deviceParamsManager.collectors) {
            Map<String,String> params;
            if(excluded != null && excluded.size() > 0) {
                try {
                    // Each collector gets a copy, so removing excluded keys never changes
                    // collector.keys itself. If copying fails, one more copy is tried through
                    // the constructor. A second failure leaves params null.
                    CopyOnWriteArrayList<String> elements = new CopyOnWriteArrayList<>();
                    if(collector.keys.size() > 0) {
                        elements.addAll(collector.keys);
                    }
                    // Null entries are skipped, and remove drops the first match; for example
                    // collector keys [a, b] with excluded [b] asks the collector only for [a].
                    for (String key : excluded) {
                        if(key == null) {
                            continue;
                        }
                        elements.remove(key);
                    }
                    params = collector.getElements(elements);
                } catch (Exception e) {
                    Logger2.logError(collector.logTag, "Clone element list failed, try again");
                    try {
                        CopyOnWriteArrayList<String> elements = new CopyOnWriteArrayList<>(collector.keys);
                        for (String key : excluded) {
                            if(key == null) {
                                continue;
                            }
                            elements.remove(key);
                        }
                        params = collector.getElements(elements);
                    } catch (Exception e2) {
                        Logger2.logError(collector.logTag, "Clone element list failed too");
                        params = null;
                    }
                }
            } else {
                // With nothing excluded, the collector's own keys list is passed directly instead
                // of a copy.
                params = collector.getElements(collector.keys);
            }
            // A null params, from the collector or from two failed copies, adds nothing to the
            // map.
            if(params != null) {
                m.putAll(params);
            }
        }
        // The time covers the whole collector loop in milliseconds and is left out only when
        // excluded names it; a loop starting at 1000 and ending at 1250 stores "250".
        if(excluded == null || !excluded.contains("get_params_used_time")) {
            m.put("get_params_used_time", String.valueOf(System.currentTimeMillis() - startTime));
        }

        try {
            RequestHeaders.putHeadersIntoJson(jsonMain,m);
            main.put("main", jsonMain);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError(RequestHeaders.HEADER_TAG, "main json parse error");
        }

        try {
            // ext carries extraParams as stored by the last report call that had a non-empty map.
            RequestHeaders.putHeadersIntoJson(ext,extraMap);
            main.put("ext", ext);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logError(RequestHeaders.HEADER_TAG, "ext json parse error");
        }

        String originBody = main.toString();

        // The manager state is reset before encoding, so it is cleared even when encoding or
        // sending fails below.
        XuidManager.getDefault().resetState();
        try {
            result = SignUtils.encodeBody(originBody, 1);
        } catch (Exception e) {
            // Only a NativeError triggers a trace: the raw body is Base64-encoded without line
            // wrapping, sent on the thread pool, and the same error is rethrown; any other
            // exception leaves result null, so the length check below raises its own NativeError.
            if(e instanceof NativeError) {
                try {
                    String encodeBad = Base64.encodeToString(originBody.getBytes(), Base64.NO_WRAP);

                    final JSONObject debug = new JSONObject();
                    debug.put("body", encodeBad);
                    debug.put("error", "");
                    debug.put("message", "encode body error~");
                    ThreadPool.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            ReportClient.sendTrace(RequestHeaders.buildRequestBody(debug));
                        }
                    });

                } catch (Exception e3) {

                }

                throw e;
            }
        }

        // A null result or a count other than two ends the report with NativeError, which
        // ensureIds logs.
        if(result == null || result.length != 2) {
            Logger2.logError(tag, "encode report body failed");
            throw new NativeError("encode report body failed");
        }

        byte[] body = getBody(result);

        // buildHeaders(false) marks report headers, against true in sendInit; pairs from result[1]
        // then override headers with the same name.
        Map<String,String> header = RequestHeaders.buildHeaders(false);
        putJsonParams(result, header);

        ReportClient.recordSeedTime();
        ReportClient.sendRequest(header, body, AppUtils.buildUrl("report"), "report", 5);

    }

}
