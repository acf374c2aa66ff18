/*
 * Routes log calls through an appender that can be swapped at runtime. The static debug, info and
 * error methods format the message, add the process id, the calling thread id and the main thread
 * id, and hand everything to the installed appender; flush forwards to the same appender. Class
 * initialization installs a default appender that writes to logcat, filtered by the shared level.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Logger2 {
    /***********************************************
     *                     静态变量
     ***********************************************/
    /**
     * 　日志级别
     */
    public static int level = Log.ERROR;
    /**
     * Every caller reads this into a local copy, so a concurrent setAppender cannot swap it
     * between the null check and the call.
     */
    public static LogAppender appender;

    /***********************************************
     *                     静态函数
     ***********************************************/
    public static int getLevel() {
        return level;
    }

    /***********************************************
     *                     接口、类
     ***********************************************/
    public static LogAppender defaultAppender = new LogAppender() {

        public Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void appenderFlush(boolean isSync) {
        }

        @Override
        public void debug(final String tag, String filename, String functionName, int line, int pid,
                final long tid, long maintid, final String msg) {

            // Each method compares the shared level with its own threshold: debug writes only at
            // level 1 or below, info at 2 or below, and error at 4 or below. At level 2, for
            // example, info and error reach logcat while debug is dropped.
            if (Logger2.getLevel() > 1) {
                return;
            }
            Log.d(tag, msg);
        }

        @Override
        public void error(final String tag, String filename, String functionName, int line, int pid,
                final long tid, long maintid, final String msg) {

            if (Logger2.getLevel() > 4) {
                return;
            }
            Log.e(tag, msg);
        }

        @Override
        public void info(final String tag, String filename, String functionName, int line, int pid,
                final long tid, long maintid, final String msg) {
            if (Logger2.getLevel() > 2) {
                return;
            }
            Log.i(tag, msg);
        }
    };

    /**
     * Built once, in the form KEY:[value] with a space between entries; if reading any Build field
     * throws, the text gathered before the failure is kept.
     */
    public static final String deviceInfo;

    static {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("VERSION.RELEASE:[" + android.os.Build.VERSION.RELEASE);
            sb.append("] VERSION.CODENAME:[" + android.os.Build.VERSION.CODENAME);
            sb.append("] VERSION.INCREMENTAL:[" + android.os.Build.VERSION.INCREMENTAL);
            sb.append("] BOARD:[" + android.os.Build.BOARD);
            sb.append("] DEVICE:[" + android.os.Build.DEVICE);
            sb.append("] DISPLAY:[" + android.os.Build.DISPLAY);
            sb.append("] FINGERPRINT:[" + android.os.Build.FINGERPRINT);
            sb.append("] HOST:[" + android.os.Build.HOST);
            sb.append("] MANUFACTURER:[" + android.os.Build.MANUFACTURER);
            sb.append("] MODEL:[" + android.os.Build.MODEL);
            sb.append("] PRODUCT:[" + android.os.Build.PRODUCT);
            sb.append("] TAGS:[" + android.os.Build.TAGS);
            sb.append("] TYPE:[" + android.os.Build.TYPE);
            sb.append("] USER:[" + android.os.Build.USER + "]");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        deviceInfo = sb.toString();
    }

    /**
     * 刷日志
     */
    public static void flush(boolean assertMode) {
        // assertMode is passed on as the appender's isSync flag; when no appender is installed,
        // nothing happens.
        LogAppender tmp = appender;
        if (tmp != null) {
            tmp.appenderFlush(assertMode);
        }
    }

    public static void debug(String TAG, String msg) {
        // The null literal reaches the varargs overload as a null array, so String.format is
        // skipped and a text such as 50% is logged as is.
        debug(TAG, msg, null);
    }

    public static void debug(String TAG, String msg, Object... args) {

        LogAppender tmp = appender;
        if (null != tmp) {
            if (null != args) {
                msg = String.format(msg, args);
            }
            // Null is replaced only after formatting, so the appender never receives a null
            // message.
            msg = msg == null ? "" : msg;

            // The file name, function name and line are unknown here, so they are sent as empty
            // strings and zero.
            tmp.debug(TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), msg);
        }
    }

    public static void error(String TAG, String msg) {
        error(TAG, msg, null);
    }

    public static void error(String TAG, String msg, Object... args) {

        LogAppender tmp = appender;
        if (null != tmp) {
            if (null != args) {
                msg = String.format(msg, args);
            }
            msg = msg == null ? "" : msg;

            tmp.error(TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), msg);
        }
    }

    public static void info(String TAG, String msg) {
        info(TAG, msg, null);
    }

    public static void info(String TAG, String msg, Object... args) {

        LogAppender tmp = appender;
        if (null != tmp) {
            if (null != args) {
                msg = String.format(msg, args);
            }
            msg = msg == null ? "" : msg;

            tmp.info(TAG, "", "", 0, android.os.Process.myPid(),
                    Thread.currentThread().getId(), Looper.getMainLooper().getThread().getId(), msg);
        }
    }

    public interface LogAppender {
        public void debug(String tag, String filename, String functionName, int line, int pid, long tid, long maintid, String msg);

        public void error(String tag, String filename, String functionName, int line, int pid, long tid, long maintid, String msg);

        public void info(String tag, String filename, String functionName, int line, int pid, long tid, long maintid, String msg);

        public void appenderFlush(boolean isSync);
    }

    public static void setAppender(LogAppender logAppender) {
        appender = logAppender;
    }

    static {
        // Static initializers run in textual order, so defaultAppender is already built when this
        // block runs, and appender is set to it rather than to null.
        setAppender(defaultAppender);
    }
}
