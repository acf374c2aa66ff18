/*
 * Obtains the tracing configuration and passes each outcome to the trace handler as a message.
 * Version checks are a JSON POST on an AsyncTask and end in message 49. Downloads and debug
 * fetches run one at a time on a single-thread executor, where each ConfigRequest is filled in and
 * sent back as message 48. A normal download is saved in TraceConfig.cacheDir and parsed into a
 * ConfigDataModel, while a polling download is stored as text in RnConfigStore. Stored bytes go
 * through XorUtil.xorWithKey and are then gunzipped when DeviceUtil2 detects gzip; debug fetches
 * are parsed as plain JSON. At startup loadConfig prefers the cached download and falls back to
 * the bundled asset trace.cfg.
 */
package app.trace.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.traceexception.NoMoreLastConfigFileException;
import com.ximalaya.ting.android.xmtrace.traceexception.ServiceUnavailableException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.trace.config.TraceApi.TraceHandler;
import app.util.AppUtil;
import app.util.DeviceUtil2;
import app.util.FileUtil;
import app.util.HttpUtil;
import app.util.LogManager2;
import app.util.XorUtil;

public abstract class TraceConfigLoader {
    /**
     * With one core thread, one max thread and an unbounded LinkedBlockingQueue, queued download
     * and fetch tasks run strictly one after another in submission order, never in parallel. A
     * burst of calls only makes the queue longer.
     */
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            // Every worker thread gets the same fixed name, so it can be picked out in thread
            // dumps.
            return new Thread(runnable, "埋点配置文件下载线程");
        }
    });

    /**
     * Sends one request down one of two paths by its polling flag: the RN store path, or a full
     * download and parse into a model.
     */
    public static class ConfigDownloadTask implements Runnable {
        public ConfigRequest request;

        public ConfigDownloadTask(ConfigRequest mVersionInfo) {
            this.request = mVersionInfo;
        }

        public void run() {
            if (this.request.polling) {
                startPolling(this.request);
            } else {
                startDownload(this.request);
            }
        }
    }

    /**
     * On success the model is sent as message 2. A null download, a null model, a missing handler
     * or any exception ends the task quietly with nothing sent.
     */
    public static class ConfigFetchTask implements Runnable {
        public String url;

        public ConfigFetchTask(String str) {
            this.url = str;
        }

        public void run() {
            try {
                byte[] downLoad = HttpUtil.downloadBytes(this.url, TraceApi.getInstance().getTraceConfig().getCallback());
                if (downLoad == null) {
                    return;
                }
                String str = new String(downLoad, "UTF-8");
                Gson gson = new Gson();
                ConfigDataModel mConfigDataModel = (ConfigDataModel) gson.fromJson(str, ConfigDataModel.class);
                if (mConfigDataModel == null || TraceApi.getInstance().getTrackHandler() == null) {
                    return;
                }
                TraceHandler trackHandler = TraceApi.getInstance().getTrackHandler();
                TraceHandler trackHandler2 = TraceApi.getInstance().getTrackHandler();
                trackHandler.send(trackHandler2.obtainObjMessage(2, mConfigDataModel));
            } catch (Exception e) {
                // failures are ignored
            }
        }
    }

    /**
     * The request carries its input in and its outcome out: the worker sets code, errMsg and
     * model, and this same object is the payload of message 48. The codes set below are 20 for an
     * empty url, 21 for IO, 22 for bad JSON, 23 for service unavailable, 24 for no decoded text,
     * 25 for no data or any other failure, 26 for JSON that parsed to null, 27 for an unsupported
     * encoding and 28 for data over 4 MiB.
     */
    public static class ConfigRequest {
        // 0 on success, otherwise an error code
        public int code = 0;
        public String errMsg;
        public ConfigDataModel model;
        public boolean polling;
        /**
         * This is a file name relative to TraceConfig.cacheDir, and saveToFile writes to it.
         */
        public String path;
        public String url;
        public ConfigInfo.VersionInfo versionInfo;

        public ConfigRequest(ConfigInfo.VersionInfo version, String url, String path, boolean isPolling) {
            this.versionInfo = version;
            this.url = url;
            this.polling = isPolling;
            this.path = path;
        }
    }

    public static void startPolling(ConfigRequest request) {
        pollConfig(request);
    }

    public static void startDownload(ConfigRequest request) {
        downloadConfig(request);
    }

    public static void reportError(String msg, String tag) {
        reportVersionCheck(msg, tag);
    }

    public static void requestVersionInfos(final String appVersion, final String deviceId,
                                           final String apiUrl, final List<ConfigInfo.OsInfo> osInfos) {
        // A null or empty list returns at once without sending message 49, unlike the failure path
        // below, which does send it.
        if (osInfos == null || osInfos.size() == 0) return;

        new AsyncTask<List<ConfigInfo.OsInfo>, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(List<ConfigInfo.OsInfo>... params) {
                // Returning false still leads to onPostExecute, which sends the failure message.
                if (TraceApi.getInstance().getTraceConfig() == null) return false;
                try {
                    JsonObject body = new JsonObject();
                    body.addProperty("version", appVersion);
                    body.addProperty("deviceId", deviceId);

                    JsonParser parser = new JsonParser();
                    // params[0] is the osInfos list. Serializing it with Gson and re-parsing it
                    // nests it as a real JSON array under "requests" rather than as an escaped
                    // string, giving a body like {"version":…,"deviceId":…,"requests":[…]}.
                    body.add("requests", parser.parse(new Gson().toJson(params[0])));

                    String response = HttpUtil.postJson(apiUrl, body.toString(),
                            TraceApi.getInstance().getTraceConfig().getCallback());

                    ConfigInfo.VersionInfos versionInfos = new Gson().fromJson(
                            response, ConfigInfo.VersionInfos.class);

                    // A response without data counts as a failure, the same as an exception.
                    if (versionInfos == null || versionInfos.data == null) return false;

                    TraceHandler handler = TraceApi.getInstance().getTrackHandler();
                    if (handler == null) return false;

                    // The payload is {true, first OsInfo, VersionInfos}. Only the first OsInfo
                    // goes with the message, even when several were requested.
                    handler.send(handler.obtainObjMessage(
                            49,
                            new Object[] { true, osInfos.get(0), versionInfos }));
                    return true;
                } catch (IOException e) {
                    // Failures are reported with the tags "io", "un" and "ot".
                    // NoMoreLastConfigFileException makes the task return false without a report.
                    TraceConfigLoader.reportError(e.getMessage(), "io");
                } catch (ServiceUnavailableException e) {
                    TraceConfigLoader.reportError(e.getMessage(), "un");
                } catch (NoMoreLastConfigFileException e) {
                } catch (Exception e) {
                    TraceConfigLoader.reportError(e.getMessage(), "ot");
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (!success) {
                    if (osInfos.size() == 1 && osInfos.get(0).type == ConfigInfo.TYPE_RN) {
                        TraceApi.getInstance().getTraceDelegate();
                    }
                    TraceHandler handler = TraceApi.getInstance().getTrackHandler();
                    if (handler != null) {
                        handler.send(handler.obtainObjMessage(
                                49,
                                new Object[] { false, osInfos.get(0), null }));
                    }
                }
            }
        }.execute(osInfos);
    }

    public static void reportVersionCheck(String msg, String tag) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("tag", tag);
        map.put("msg", msg);
        // The report goes under group "download", event "checkV", with a map holding tag and msg.
        TraceApi.getInstance().getTraceConfig().getCallback().report("download", "checkV", map);
    }

    public static String decodeConfigText(TraceConfig traceConfig, byte[] traceFileData) {
        String content = null;
        // A null input returns null without any report, which is the case for a missing downloaded
        // file.
        if (traceFileData == null) return null;
        try {
            // The key step comes before the gzip check, so the gzip test looks at the transformed
            // bytes, not the raw ones.
            byte[] byteData = XorUtil.xorWithKey(traceFileData, TraceConfig.encryptionKey);
            if (DeviceUtil2.isGzipped(byteData)) {
                content = DeviceUtil2.decodeBytes(byteData, "UTF-8");
            } else {
                content = new String(byteData, "UTF-8");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("errMsg", "" + DeviceUtil2.sanitize(e.getMessage()));
            TraceConfigLoader.reportTrace(traceConfig, extras);
        }
        return content;
    }

    /**
     * This returns true only if the file existed in cacheDir and was deleted. A missing file gives
     * false.
     */
    public static boolean deleteDownloadFile(String str) {
        File file = new File(TraceConfig.cacheDir, str);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Every exit after the first guard passes through finally, including the early returns for an
     * empty url or null data. So when a handler exists it gets message 48 with this request.
     * Success means code 0 and a non-null model.
     */
    public static void downloadConfig(ConfigRequest enventParams) {
        TraceApi api = TraceApi.getInstance();
        String traceConfigStr = null;
        ConfigDataModel mConfigDataModel = null;

        // This guard returns before the try block, so a null request or a missing config sends no
        // message at all.
        if (enventParams == null || api.getTraceConfig() == null) return;

        try {
            LogManager2.log("downLoadAppConfig", "download config file url: " + enventParams.url);

            if (TextUtils.isEmpty(enventParams.url)) {
                enventParams.code = 20;
                return;
            }

            byte[] downloadBuffer = HttpUtil.downloadBytes(enventParams.url,
                    TraceApi.getInstance().getTraceConfig().getCallback());

            if (downloadBuffer == null) {
                enventParams.code = 25;
                enventParams.model = null;
                return;
            }

            // The raw downloaded bytes are saved before decoding, so the cache file holds the
            // encoded form that loadDownloadedConfig decodes later. The file is written even if
            // decoding below fails.
            saveToFile(enventParams.path, downloadBuffer);

            byte[] buffer = XorUtil.xorWithKey(downloadBuffer, TraceConfig.encryptionKey);

            // The limit, 4 × 1024 × 1024 = 4,194,304 bytes, is checked on the transformed buffer.
            // For example, a 5,000,000-byte buffer sets code 28 and errMsg "5000000", leaves the
            // model null, and keeps the file already saved.
            if (buffer.length > 4 * 1024 * 1024) {
                enventParams.code = 28;
                enventParams.errMsg = "" + buffer.length;
            } else {
                if (DeviceUtil2.isGzipped(buffer)) {
                    traceConfigStr = DeviceUtil2.decodeBytes(buffer, "UTF-8");
                } else {
                    traceConfigStr = new String(buffer, "UTF-8");
                }

                if (traceConfigStr == null) {
                    enventParams.code = 24;
                } else {
                    Gson g = new Gson();
                    mConfigDataModel = g.fromJson(traceConfigStr, ConfigDataModel.class);
                    if (mConfigDataModel == null) {
                        enventParams.code = 26;
                    } else {
                        // On success the code stays 0. The return still runs finally, which stores
                        // the model and sends it.
                        return;
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            enventParams.code = 27;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } catch (IOException e) {
            enventParams.code = 21;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } catch (ServiceUnavailableException e2) {
            enventParams.code = 23;
            enventParams.errMsg = DeviceUtil2.sanitize(e2.getMessage());
        } catch (NoMoreLastConfigFileException e3) {
            enventParams.code = 25;
            enventParams.errMsg = DeviceUtil2.sanitize(e3.getMessage());
        } catch (JsonSyntaxException e) {
            enventParams.code = 22;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } catch (Exception e) {
            enventParams.code = 25;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } finally {
            // mConfigDataModel is non-null only when parsing succeeded, so every failure sends a
            // null model.
            enventParams.model = mConfigDataModel;
            if (api.getTrackHandler() != null) {
                TraceHandler trackHandler = api.getTrackHandler();
                trackHandler.send(api.getTrackHandler().obtainObjMessage(
                        48, enventParams));
            }
        }
    }

    public static void enqueueDownload(ConfigRequest enventParams) {
        // A null request is dropped. Any other request waits behind earlier tasks on the single
        // worker.
        if (enventParams == null) return;
        executor.execute(new ConfigDownloadTask(enventParams));
    }

    public static void fetchConfigAsync(String configUrl) {
        executor.execute(new ConfigFetchTask(configUrl));
    }

    /**
     * Upload-debug mode: the config under test is fetched from the debug host as plain JSON and
     * installed in place of the local one (message 2). An empty host fetches nothing.
     */
    public static void setDebugHost(String debugHost) {
        if (TextUtils.isEmpty(debugHost)) return;
        // For example, a host "H" is fetched from "H/trace/config".
        fetchConfigAsync(debugHost + "/trace/config");
    }

    /**
     * Polling differs from downloadConfig in two ways. The size limit is checked on the raw bytes
     * before saving, so oversized data is never written. The decoded text goes to RnConfigStore
     * instead of being parsed, so model stays null even on success.
     */
    public static void pollConfig(ConfigRequest enventParams) {
        TraceApi api = TraceApi.getInstance();
        if (api == null || enventParams == null || api.getTraceConfig() == null) return;

        try {
            LogManager2.log("PollingThread", "download config file url: " + enventParams.url);

            if (TextUtils.isEmpty(enventParams.url)) {
                enventParams.code = 20;
                return;
            }

            byte[] downloadBuffer = HttpUtil.downloadBytes(enventParams.url,
                    TraceApi.getInstance().getTraceConfig().getCallback());

            if (downloadBuffer == null) {
                enventParams.code = 25;
                return;
            }

            // For example, 5,000,000 raw bytes set code 28 and errMsg "5000000", and no file is
            // written.
            if (downloadBuffer.length > 4 * 1024 * 1024) {
                enventParams.code = 28;
                enventParams.errMsg = "" + downloadBuffer.length;
            } else {
                saveToFile(enventParams.path, downloadBuffer);

                byte[] buffer = XorUtil.xorWithKey(downloadBuffer, TraceConfig.encryptionKey);

                String traceConfigStr = null;
                if (DeviceUtil2.isGzipped(buffer)) {
                    traceConfigStr = DeviceUtil2.decodeBytes(buffer, "UTF-8");
                } else {
                    traceConfigStr = new String(buffer, "UTF-8");
                }

                api.getTraceDelegate();

                // If the decoded text is null, code stays 0 but nothing is stored.
                if (traceConfigStr != null) {
                    // versionInfo must be non-null. Otherwise the NullPointerException falls into
                    // the catch-all and the code becomes 25.
                    RnConfigStore.getInstance().putConfigValue(
                            enventParams.versionInfo.getBundle(),
                            enventParams.versionInfo.bundleVersion,
                            traceConfigStr);
                }
            }
        } catch (UnsupportedEncodingException e) {
            enventParams.code = 27;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } catch (IOException e) {
            enventParams.code = 21;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } catch (ServiceUnavailableException e) {
            enventParams.code = 23;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } catch (NoMoreLastConfigFileException e) {
            enventParams.code = 25;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } catch (JsonSyntaxException e) {
            enventParams.code = 22;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } catch (Exception e) {
            enventParams.code = 25;
            enventParams.errMsg = DeviceUtil2.sanitize(e.getMessage());
        } finally {
            if (enventParams.code != 0) {
                api.getTraceDelegate();
            }
            // Message 48 is sent for every outcome once the guards at the top have passed,
            // including the early returns.
            if (api.getTrackHandler() != null) {
                TraceHandler trackHandler = api.getTrackHandler();
                trackHandler.send(api.getTrackHandler().obtainObjMessage(
                        48, enventParams));
            }
        }
    }

    public static boolean isDownloadedFileExists() {
        // This checks only that the file exists under cacheDir with the configured name; its
        // content is not examined.
        File file = new File(TraceConfig.cacheDir,
                TraceApi.getInstance().getTraceConfig().getTraceFileName());
        return file.exists();
    }

    /**
     * The caller's map is modified, since localCid is added before the report. If config, map or
     * callback is null, the method returns false and reports nothing.
     */
    public static boolean reportTrace(TraceConfig traceConfig, Map m) {
        if (traceConfig == null || m == null || traceConfig.getCallback() == null) {
            return false;
        }
        m.put("localCid", traceConfig.getCid());
        traceConfig.getCallback().report("download", "traceConfig", m);
        return true;
    }

    /**
     * An IOException from a missing asset and a JsonSyntaxException from bad content both
     * propagate to the caller.
     */
    public static ConfigDataModel loadAssetConfig(Context context, TraceConfig traceConfig) throws IOException {
        ConfigDataModel mConfigDataModel = null;
        AssetManager manager = context.getResources().getAssets();
        InputStream aIs = manager.open("trace.cfg");
        byte[] ab = FileUtil.readStreamBytes(aIs);

        String str = decodeConfigText(traceConfig, ab);
        if (str != null) {
            Gson g = new Gson();
            mConfigDataModel = g.fromJson(str,ConfigDataModel.class);
        }
        return mConfigDataModel;
    }

    /**
     * A missing file is reported only when cid is above 0. In every missing-file case buffer stays
     * null, decodeConfigText returns null, and the method returns null.
     */
    public static ConfigDataModel loadDownloadedConfig(TraceConfig traceConfig) {
        ConfigDataModel mConfigDataModel = null;
        File file = new File(TraceConfig.cacheDir, traceConfig.getTraceFileName());
        byte[] buffer = null;
        if (file.exists()) {
            buffer = FileUtil.readFileBytes(file);
        } else if (traceConfig.getCid() > 0) {
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("errMsg", "readConfigFromDownloadPath file not exists, path : " + file.getAbsolutePath());
            TraceConfigLoader.reportTrace(traceConfig, extras);
        }

        String str = decodeConfigText(traceConfig, buffer);
        if (str != null) {
            Gson g = new Gson();
            mConfigDataModel = g.fromJson(str, ConfigDataModel.class);
        }
        return mConfigDataModel;
    }

    /**
     * The cached download is tried first and the asset second. A null result from the download
     * step falls through to the asset just as an exception does. If both fail, the method returns
     * null.
     */
    public static ConfigDataModel loadConfig(TraceConfig traceConfig, Context context) {
        ConfigDataModel model = null;

        try {
            model = loadDownloadedConfig(traceConfig);
            if (model != null) return model;
        } catch (Exception e) {
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("errMsg", "" + DeviceUtil2.sanitize(e.getMessage()));
            reportTrace(traceConfig, extras);
        }

        try {
            model = loadAssetConfig(context, traceConfig);
        } catch (Exception e) {
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("errMsg", "" + DeviceUtil2.sanitize(e.getMessage()));
            reportTrace(traceConfig, extras);

            // Only in the test environment is a toast shown on the API context about the default
            // asset. Otherwise the failure is only reported.
            if (TraceApi.getInstance().isTestEnv()) {
                AppUtil.showToast(TraceApi.getInstance().getContext(),
                        "请检查asset目录是否有默认埋点配置文件trace.cfg");
            }
        }

        return model;
    }

    /**
     * str is a file name under cacheDir. Any old file is deleted first, so a failed write cannot
     * leave stale content behind. On failure the partial file is deleted and the path is reported,
     * and no exception escapes this method.
     */
    public static void saveToFile(String str, byte[] bArr) {
        FileOutputStream fos = null;
        try {
            deleteDownloadFile(str);
            try {
                File file = new File(TraceConfig.cacheDir, str);
                fos = new FileOutputStream(file);
                fos.write(bArr);
            } catch (Exception e) {
                DeviceUtil2.logException(e);
                deleteDownloadFile(str);
                Map<String, String> extras = new HashMap<String, String>();
                extras.put("result", "saveToFile config exception path : " + str);
                extras.put("errMsg", "" + DeviceUtil2.sanitize(e.getMessage()));
                TraceConfigLoader.reportTrace(TraceApi.getInstance().getTraceConfig(), extras);
            }
        } finally {
            // The stream is closed in finally on both paths, and a close error is only logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                    DeviceUtil2.logException(e2);
                }
            }
        }
    }
}
