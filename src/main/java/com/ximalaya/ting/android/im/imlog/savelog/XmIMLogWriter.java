/*
 * Adds crash handling to the log saver. writeCrash queues a task on the inherited single-thread
 * executor that, under the same class lock as writeLog, appends a formatted crash line to the
 * given file. It then hands the crash to the uncaught-exception handler that was the default when
 * this class was loaded. buildCrashLog formats that line with thread details, a timestamp, the
 * source class and the message.
 */
package com.ximalaya.ting.android.im.imlog.savelog;

import logutil.FileUtil;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class XmIMLogWriter extends BaseLogSaver {
    public static final String TAG = "XmIMLogWriter";
    /**
     * Captured once at class initialisation, so a default handler installed afterwards is not the
     * one called here.
     */
    public static final Thread.UncaughtExceptionHandler defaultCrashHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    public XmIMLogWriter(Context context) {
        super(context);
    }

    public static String getTag() {
        return TAG;
    }

    public static Thread.UncaughtExceptionHandler getDefaultCrashHandler() {
        return defaultCrashHandler;
    }

    public static String buildCrashLog(String fromClass, String message) {
        String time = DATE_TIME_FORMAT.format(Calendar.getInstance().getTime());
        // This is the calling thread; when reached from writeCrash's task, it is the log writer
        // thread, not the thread that crashed.
        Thread thread = Thread.currentThread();
        StringBuilder sb = new StringBuilder()
                .append("Thread ID: ").append(thread.getId())
                .append(" Thread Name:　").append(thread.getName())
                .append(" Time: ").append(time)
                .append(" FromClass: ").append(fromClass)
                .append(" > ").append(message);
        Log.d(TAG, "添加的内容是:\n" + sb.toString());
        return sb.toString();
    }

    @Override
    public void writeCrash(final Thread thread, final Throwable throwable, final String fromClass, final String message, final File logFile) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Sharing the class lock with writeLog keeps crash text from interleaving with
                // regular log lines written by any saver.
                synchronized (BaseLogSaver.class) {
                    if (logFile != null) {
                        try {
                            FileUtil.appendText(logFile, XmIMLogWriter.buildCrashLog(fromClass, message));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // When a log file was given, the previous default handler is called after
                        // the append.
                        if (getDefaultCrashHandler() != null) {
                            getDefaultCrashHandler().uncaughtException(thread, throwable);
                        }
                    } else {
                        // With no file the crash is logged to logcat and then passed to the
                        // previous handler.
                        Log.d(getTag(), "WriteCrash Fail! Produce LogFile == NULL! Log:" + message);
                        if (getDefaultCrashHandler() != null) {
                            getDefaultCrashHandler().uncaughtException(thread, throwable);
                        }
                    }
                }
            }
        });
    }


}
