/*
 * Debug echo gated by the static flag debugTraceEnabled: each method writes one Logger2 debug line
 * while the flag is true and otherwise does nothing. The flag is a plain static rather than
 * volatile, so a change made on one thread is not guaranteed to be seen on others.
 */
package logging;

import android.content.Context;

import com.ximalaya.ting.android.xmlog.manager.Logger2;

import log.file.LogConfig;

/**
 * 日志调试追踪: with debugTraceEnabled, each finished entry and each debug event is echoed to
 * Logger2.
 */
public class LogMonitor {
    public static boolean debugTraceEnabled = false;

    public static void init(Context context, LogConfig config) {
        if (debugTraceEnabled) {
            Logger2.debug("LogMonitor", "xlog ready, dir: " + config.getLogDir());
        }
    }

    public static void recordFinished(XlogManager.LogEntry entry) {
        // A null entry is skipped, even while tracing is on.
        if (debugTraceEnabled && entry != null) {
            Logger2.debug("LogMonitor", "finished " + entry.getType() + "/" + entry.getSubType());
        }
    }

    public static void onDebugEvent(String event) {
        if (debugTraceEnabled) {
            Logger2.debug("LogMonitor", "event " + event);
        }
    }
}
