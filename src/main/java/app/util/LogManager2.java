/*
 * Thin static wrappers that pass tagged messages to Logger at info, error and debug level. log
 * maps to debug.
 */
package app.util;

import com.ximalaya.ting.android.xmutil.Logger;

/** Log output of the trace SDK. */
public abstract class LogManager2 {
    public static void info(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        Logger.d(tag, msg);
    }
}
