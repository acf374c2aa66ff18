// Stand-in for the maker's absent native xlog library (an appender backed by a .so): this Java
// appender writes the same lines as plain text to <logDir>/<prefix>_<yyyyMMdd>.xlog.
package com.ximalaya.ting.android.xmlog.manager;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog implements Logger2.LogAppender {
    private static Writer writer;
    private static boolean consoleOpen;

    /** Opens the appender: logDir receives the file, named by prefix and the current day. */
    public static synchronized void f(boolean async, int level, int mode, String logDir, String cacheDir, String prefix,
                                      String cacheLogDir, LogCallback callback) {
        try {
            File dir = new File(logDir);
            dir.mkdirs();
            if (cacheDir != null && !cacheDir.isEmpty()) new File(cacheDir).mkdirs();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            writer = new FileWriter(new File(dir, prefix + "_" + day + ".xlog"), true);
        } catch (IOException e) {
            Log.e("Xlog", "open failed: " + e);
        }
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleOpen = open;
    }

    /** Flushes what was written so far. */
    public static synchronized void d() {
        try {
            if (writer != null) writer.flush();
        } catch (IOException ignored) {
        }
    }

    public static synchronized void release() {
        try {
            if (writer != null) writer.close();
        } catch (IOException ignored) {
        }
        writer = null;
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (consoleOpen) Log.println(Log.INFO, tag, msg);
        try {
            if (writer != null) writer.write(level + " " + System.currentTimeMillis() + " " + tag + " " + msg + "\n");
        } catch (IOException ignored) {
        }
    }

    @Override
    public void debug(String tag, String filename, String functionName, int line, int pid, long tid, long maintid, String msg) {
        write("D", tag, msg);
    }

    @Override
    public void error(String tag, String filename, String functionName, int line, int pid, long tid, long maintid, String msg) {
        write("E", tag, msg);
    }

    @Override
    public void info(String tag, String filename, String functionName, int line, int pid, long tid, long maintid, String msg) {
        write("I", tag, msg);
    }

    @Override
    public void appenderFlush(boolean isSync) {
        d();
    }
}
