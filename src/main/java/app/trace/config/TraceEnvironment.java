/*
 * Declares the host hooks the tracing code depends on: enable, debug and SDK checks; event upload;
 * per-host OkHttp clients; common parameters; reporting and logging; and setting the device id.
 */
package app.trace.config;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.Map;

import okhttp3.OkHttpClient;

public interface TraceEnvironment {

    boolean isEnabled();

    int getSdkVersion();

    boolean isDebug();

    void upload(String group, String scene, String path, UploadEvent event);

    OkHttpClient getHttpClient(String host);

    Map<String, String> getCommonParams();

    void report(String group, String event, Map<String, Object> extras);

    void logInfo(String tag, String message, String detail);

    void logError(String tag, String message, String detail);

    void setDeviceId(String deviceId);
}
