/*
 * Holds the trace settings of one setup and the private preferences behind them. The constructor
 * derives the debug host and upload URL from the base-url system property. Then attachContext sets
 * the shared cache directory, loads the saved version info and detects an app update. Static
 * helpers read and write those preferences for this class and RnConfigStore alike. Version info
 * changes in memory through the setters and reaches storage only through saveVersion.
 */
package app.trace.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.galnevex.dalravex.data.api.ApiService;
import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Map;

/**
 * Settings of one trace setup: the host callback, the config version in use and the switches the
 * config centre sets. Persistent values live in the "xm_trace_config" preferences.
 */
public class TraceConfig {
    /**
     * Key of the XOR encoding of config files. It is not in this tree and stays unset, so an
     * encoded config fails to decode and is reported instead of loaded.
     */
    public static String encryptionKey;
    /** Directory of downloaded config files, set from the context. */
    public static String cacheDir;

    /**
     * Source of the host's common params, read again on each refreshCommonProps.
     */
    private final TraceEnvironment callback;
    private Context context;
    private String appKey;
    private final String appName;
    private String channel;
    private String uploadUrl;
    private String debugHost;
    private String processName;
    private boolean traceEnabled;
    private boolean appUpgraded;
    private boolean skipStartUp;
    private int uploadInterval = 30;
    private HashSet pageConfig;
    private ConfigInfo.VersionInfo versionInfo;
    private Map commonProps;
    /**
     * Made once per instance, so each new TraceConfig starts a new session id.
     */
    private final String sessionId = java.util.UUID.randomUUID().toString();

    // 配置中心下发的开关
    public boolean uploadOnWifi;
    public boolean realtimeUpload;
    public int maxQueueSize = 500;
    public boolean isAutoStart;
    public boolean isPageTraceEnabled;
    public boolean isOffline;
    private int mode;
    private String eventFilter;
    private boolean otherExposurePeriod;
    private boolean exposureTrace;
    private boolean switchOn;
    private boolean switchOnRemote;

    public TraceConfig(Context context, TraceEnvironment callback) {
        this.callback = callback;
        this.appName = context.getPackageName();
        // The app's one server setting (see ApiService) takes the debug uploads, one event per
        // request, and serves the config under test.
        String base = System.getProperty(ApiService.BASE_URL_PROPERTY, ApiService.DEFAULT_BASE_URL);
        // Only one trailing slash is removed: base x/ gives debugHost x and upload URL
        // x/trace/upload.
        this.debugHost = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        this.uploadUrl = debugHost + "/trace/upload";
        // Runs last, after the URLs are set, and gives context the value that getConfigVersion
        // needs.
        attachContext(context);
    }

    public static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the preferences to this app; every helper below goes through this one
        // file.
        return context.getSharedPreferences("xm_trace_config", Context.MODE_PRIVATE);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void saveTraceEnabled(Context context, boolean enabled) {
        saveBoolean(context, "trace_enabled", enabled);
    }

    public static void saveAutoTraceSwitch(Context context, boolean on) {
        saveBoolean(context, "auto_trace_switch", on);
    }

    public static boolean isAutoTraceSwitchOn(Context context) {
        // Returns true until a value has been saved.
        return getBoolean(context, "auto_trace_switch", true);
    }

    /**
     * Sets the cache directory, reads the saved version and notes whether the app version changed
     * since the last launch.
     */
    public void attachContext(Context context) {
        this.context = context;
        File dir = new File(context.getFilesDir(), "xmtrace");
        dir.mkdirs();
        // cacheDir is static, so the last attached context sets it for every instance.
        cacheDir = dir.getAbsolutePath();
        String saved = getPrefString(context, "version_info", null);
        // Without a saved value the field keeps what it had.
        if (saved != null) {
            versionInfo = new Gson().fromJson(saved, ConfigInfo.VersionInfo.class);
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // lastUpdateTime stands for the app version; it changes on every install or update.
            String appVersion = String.valueOf(info.lastUpdateTime);
            // On first launch the default equals the current value, so appUpgraded is false. The
            // new value is saved at once, so only the first attach after an update sees true.
            appUpgraded = !appVersion.equals(getPrefString(context, "app_version", appVersion));
            saveString(context, "app_version", appVersion);
        } catch (Exception e) {
            // A failed package lookup counts as no upgrade.
            appUpgraded = false;
        }
    }

    public TraceEnvironment getCallback() {
        return callback;
    }

    public int getCid() {
        // Returns 0 when no version info is loaded or set.
        return versionInfo != null ? versionInfo.cid : 0;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getChannel() {
        return channel;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getDebugHost() {
        return debugHost;
    }

    public HashSet getPageConfig() {
        return pageConfig;
    }

    /** Id of this process's trace session, prefixed to request ids of exposures. */
    public String getSessionId() {
        return sessionId;
    }

    public String getTraceFileName() {
        return "trace_config.cfg";
    }

    /**
     * Returns the bare file name, not joined with cacheDir.
     */
    public String getSavePath() {
        return getTraceFileName();
    }

    public int getConfigVersion() {
        return getPrefs(context).getInt("config_version", 0);
    }

    public boolean isValidVersion(int version) {
        // 0, the default of getConfigVersion when nothing is saved, counts as invalid.
        return version > 0;
    }

    /**
     * Uses the context passed in, not the attached one.
     */
    public void saveConfigVersion(Context context, int version) {
        getPrefs(context).edit().putInt("config_version", version).apply();
    }

    public ConfigInfo.VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * setCurrentVersion and updateVersionInfo both change memory only; saveVersion persists the
     * value but does not set this field.
     */
    public void setCurrentVersion(ConfigInfo.VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void updateVersionInfo(ConfigInfo.VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void saveVersion(Context context, ConfigInfo.VersionInfo versionInfo) {
        saveString(context, "version_info", new Gson().toJson(versionInfo));
    }

    public boolean isAppUpgraded() {
        return appUpgraded;
    }

    public boolean isRealTimeUpload() {
        return realtimeUpload;
    }

    public boolean isSkipStartUp() {
        return skipStartUp;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    public void setUploadInterval(int uploadInterval) {
        this.uploadInterval = uploadInterval;
    }

    /** Takes the host's current common params (cookie, user agent) for the next events. */
    public void refreshCommonProps() {
        // Replaces the whole map with whatever the callback returns each time.
        commonProps = callback.getCommonParams();
    }

    public void updateProcessName(String processName, boolean isMainProcess) {
        this.processName = processName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setEventFilter(String eventFilter) {
        this.eventFilter = eventFilter;
    }

    public void setOtherExposurePeriod(boolean otherExposurePeriod) {
        this.otherExposurePeriod = otherExposurePeriod;
    }

    public void setExposureTrace(boolean exposureTrace) {
        this.exposureTrace = exposureTrace;
    }

    /**
     * Both flags are set together, so one cannot change without the other.
     */
    public void setSwitchOn(boolean switchOn, boolean remote) {
        this.switchOn = switchOn;
        this.switchOnRemote = remote;
    }
}
