/*
 * Thin wrappers over android.util.Log that skip null messages and write nothing while the shared
 * enabled flag is false.
 */
package app.xuid.util;

import android.util.Log;

public abstract class Logger2
{

    /**
     * Public and mutable, so any caller can turn off logging for all of these utilities at once.
     */
    public static boolean enabled = true;

    public static void debug(String tag, String msg) {
        if(enabled && msg != null) {
            Log.d(tag, msg);
        }

    }

    public static void logException(String tag, Throwable exception) {
        if(enabled && exception != null) {
            Log.e(tag, Log.getStackTraceString(exception));
        }

    }

    public static void logError(String tag, String msg) {
        if(enabled && msg != null) {
            Log.e(tag, msg);
        }

    }

    public static void logWarn(String tag, String msg) {
        if(enabled && msg != null) {
            Log.w(tag, msg);
        }

    }
}
