// Stand-in for the maker's absent utility library (xmutil): Logger, a static front to android.util.Log.
package com.ximalaya.ting.android.xmutil;

import android.util.Log;

public class Logger {
    public static final String TAG = "XmLogger";

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void log(String msg) { Log.i(TAG, String.valueOf(msg)); }

    /** The library's file logger is absent; the line goes to logcat under its own tag. */
    public static void logToFile(String msg) { Log.i(TAG + "-file", String.valueOf(msg)); }
}
