/*
 * Writes log records to dated text files on one background thread, rotating among three files per
 * day. writeLog queues a task that, under a lock on the class, picks or creates the file through
 * getLogFile, appends the record's line through writeToFile and then notifies the LogDispatcher.
 * The chosen file is cached in the LogConfig's currentFile and reused until it is deleted or
 * reaches maxFileSize.
 */
package com.ximalaya.ting.android.im.imlog.savelog;

import logapi.ShareRepository;
import logconfig.LogConfig;
import logdispatch.LogDispatcher;
import logutil.FileUtil;

import android.content.Context;
import android.util.Log;

import com.ximalaya.ting.android.im.imlog.data.LogItemModule;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class BaseLogSaver implements ShareRepository {
    public static final String TAG = "BaseLogSaver";

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.getDefault());

    public Context context;

    /**
     * A single worker thread runs tasks in submission order, so one saver's records reach the
     * files in the order writeLog was called.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "thread_xm_im_log_write");
            return thread;
        }
    });

    public BaseLogSaver(Context context) {
        this.context = context;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void writeLog(final LogConfig config, final LogItemModule item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Locking on the class rather than on the instance also serialises file access
                // across saver instances, each of which has its own executor.
                synchronized (BaseLogSaver.class) {
                    File logFile = null;
                    try {
                        // If creating the file throws, the exception is printed and logFile stays
                        // null, so the record goes only to logcat.
                        logFile = getLogFile(config, item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (logFile != null) {
                        writeToFile(logFile, item.toLogLine() + "\n", config, item);
                    } else {
                        Log.d(getTag(), "WriteLog Fail! Produce LogFile == NULL! Log:" + item.toString());
                    }
                    // The dispatcher is notified whether or not the write succeeded.
                    LogDispatcher.getInstance().onLogWritten(item);
                }
            }
        });
    }

    public synchronized boolean isFileExceeded(File file, long fileLimitSize) {
        // Returns true only when FileUtil reports a length above the limit and also treats the
        // file as valid.
        boolean isExceeded = FileUtil.length(file) > fileLimitSize;
        return isExceeded && FileUtil.isValid(file);
    }

    // Uses up to three files per day; when all are full, the least recently modified one is recreated.
    public File getLogFile(LogConfig config, LogItemModule item) throws IOException {
        File minLogFile = null;
        // Rescans only when there is no cached file, it was deleted, or it has reached
        // maxFileSize; otherwise the cached file is returned as is.
        if (config.currentFile == null || !config.currentFile.exists() || config.currentFile.length() >= config.maxFileSize) {
            File fileDir = new File(config.logDir);
            File file = null;
            // Tries <day>_0.txt, _1.txt and _2.txt for the record's date and takes the first that
            // is missing or below maxFileSize, creating it and its directory if needed; for
            // example, with a limit of 1000 and _0 at 1000 bytes and _1 at 400, _1 is chosen.
            for (int i = 0; i < 3; i++) {
                String fileName = DATE_FORMAT.format(new Date(item.timeStamp)) + "_" + i + ".txt";
                File logFile = new File(fileDir, fileName);

                if (!logFile.exists() || logFile.length() < config.maxFileSize) {
                    file = logFile;
                    if (!file.exists()) {
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }

                        file.createNewFile();
                    }

                    break;
                }

                // Each full file is compared by lastModified to find the oldest; for example, with
                // times 10, 30 and 20 for _0, _1 and _2, _0 is the one recycled.
                if (minLogFile == null || (logFile.lastModified() < minLogFile.lastModified())) {
                    minLogFile = logFile;
                }
            }

            if (file == null && minLogFile != null) {
                file = minLogFile;
                file.delete();
                file.createNewFile();
            }
            minLogFile = file;
            config.currentFile = minLogFile;
        } else {
            minLogFile = config.currentFile;
        }
        return minLogFile;
    }

    public void writeToFile(File logFile, String log, LogConfig config, LogItemModule item) {
        try {
            FileUtil.appendText(logFile, log);
            // Setting lastModified to the record's timestamp makes the oldest-file choice in
            // getLogFile follow record time rather than wall-clock write time.
            logFile.setLastModified(item.timeStamp);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            isFileExceeded(new File(config.logDir), config.retentionLimit);
        }
    }
}
