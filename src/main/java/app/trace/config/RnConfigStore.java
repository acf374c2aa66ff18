/*
 * Process-wide holder of bundle config versions and texts. It must be given a context through init
 * before versions persist, because flush writes only when a context is set. putVersion changes
 * memory only, flush writes the whole versions map as JSON, and onRnConfigDownloaded does both.
 */
package app.trace.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Config versions and config texts of RN bundles, keyed by bundle. Versions are kept in the trace
 * preferences; texts only in memory.
 */
public class RnConfigStore {
    private static final RnConfigStore instance = new RnConfigStore();
    private final Map<String, ConfigInfo.VersionInfo> versions = new ConcurrentHashMap<>();
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private Context context;

    public static RnConfigStore getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        String saved = TraceConfig.getPrefString(context, "rn_versions", null);
        if (saved != null) {
            Map<String, ConfigInfo.VersionInfo> map = new Gson().fromJson(saved,
                    new TypeToken<Map<String, ConfigInfo.VersionInfo>>() { }.getType());
            // putAll merges into versions already put before init instead of replacing them.
            if (map != null) versions.putAll(map);
        }
    }

    public void putVersion(String bundle, ConfigInfo.VersionInfo info) {
        // A null bundle or info is skipped; ConcurrentHashMap would reject a null key or value.
        if (bundle != null && info != null) versions.put(bundle, info);
    }

    public void flush() {
        if (context != null) TraceConfig.saveString(context, "rn_versions", new Gson().toJson(versions));
    }

    public void onRnConfigDownloaded(ConfigInfo.VersionInfo info) {
        putVersion(info.getBundle(), info);
        flush();
    }

    public void putConfigValue(String bundle, String bundleVersion, String config) {
        configs.put(bundle + "@" + bundleVersion, config);
    }
}
