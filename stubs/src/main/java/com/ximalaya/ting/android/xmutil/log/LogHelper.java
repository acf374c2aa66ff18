// Stand-in for the maker's absent utility library (xmutil): per-tag log sinks, android.util.Log by default.
package com.ximalaya.ting.android.xmutil.log;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogHelper {
    private static final Map<String, ILog> logs = new ConcurrentHashMap<>();
    private static final ILog DEFAULT = new ILog() {
        public void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

        public void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
    };

    public static ILog getLog(String tag) {
        ILog log = tag == null ? null : logs.get(tag);
        return log == null ? DEFAULT : log;
    }

    public static void setLog(String tag, ILog log) {
        if (tag == null) return;
        if (log == null) logs.remove(tag); else logs.put(tag, log);
    }
}
