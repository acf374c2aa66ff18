/*
 * Buffers log entries in a local database and in-memory queues, then uploads them in batches as
 * gzip-compressed payloads passed through XorCipher.xor with the app key. Each reported entry is
 * handled on one serial thread: the entry is saved to the database through a worker HandlerThread,
 * queued, and then startUpload is called. startUpload throttles uploads and hands an UploadTask to
 * a thread pool. A batch the server accepts has its database rows deleted. A batch that fails
 * moves to the retry queue, and a delayed flush is posted on the callback handler. Records left in
 * the database are loaded at construction into the retry queue, and response headers adjust the
 * backoff, the minimum interval and the log filter.
 */
package app.logupload;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.httpclient.HttpClientConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

import logging.XlogManager;
import logging.XlogManager.LogEntry;
import l4.LogDatabase;
import l4.LogRecord;

/**
 * 本地存储+上传压缩
 */
public class LogUploader3 extends XlogConfig {
    /**
     * Fresh records queued by LogEnqueueTask; UploadTask drains this queue before retryLogs.
     */
    private BlockingQueue pendingLogs = new LinkedBlockingQueue<>();
    /**
     * Minimum gap in ms between non-forced uploads, measured from the inherited intervalMs
     * timestamp; replaced by the x-xlog-async-gap response header when it holds a non-negative
     * integer.
     */
    private long minIntervalMs = 100;
    /**
     * Records from failed batches and records loaded from the database at startup, waiting to be
     * sent again.
     */
    private BlockingQueue retryLogs = new LinkedBlockingQueue<>();
    /**
     * Holds the ScheduledFlushTask currently posted on callbackHandler; scheduleNext keeps it at
     * one entry, and startUpload checks its size to see whether a retry flush is already waiting.
     */
    private BlockingQueue scheduledTasks = new LinkedBlockingQueue<>();
    private Handler callbackHandler;
    private HandlerThread workerThread = new HandlerThread("");
    private Handler workerHandler;
    private Context context;
    private ExecutorService serialExecutor;
    /**
     * Set by UploadTask when a batch is left unsent and cleared when a batch ends with nothing
     * left; volatile because upload pool threads write it and the serial thread reads it.
     */
    private volatile boolean retryPending;
    /**
     * Server-requested wait in seconds, taken from a response header; scheduleNext treats it as a
     * lower bound on the flush delay, e.g. 5 gives at least 5000 ms.
     */
    private int backoffSec;
    private LogConfig config;
    /**
     * Base flush delay; while retryPending is set, a random jitter below retryJitterMs is added to
     * it.
     */
    private static long retryBaseMs = 2000;
    private static long retryJitterMs = 3000;
    private ThreadPoolExecutor uploadExecutor;


    /**
     * The worker thread must be started and its Handler built before loadPersistedLogs posts to
     * it, and serialExecutor must already exist because loaded records are handed to it.
     */
    public LogUploader3(Context context, LogConfig config, Handler callbackHandler) {
        this.config = config;
        serialExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "同步日志生产线程");
            }
        });

        initThreadPool();
        this.context = context;
        this.callbackHandler = callbackHandler;
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        loadPersistedLogs();
    }

    private void initThreadPool() {
        // The work queue is unbounded, so the pool never grows past its single core thread and
        // batches upload one at a time; allowCoreThreadTimeOut lets that thread exit after 10 idle
        // seconds.
        uploadExecutor = new ThreadPoolExecutor(1, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "");
            }
        });

        uploadExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Called before every request: it uses the OkHttpClient from config when one is supplied, and
     * otherwise a default client config built from the context.
     */
    private void applyHttpConfig() {
        OkHttpClient httpClient = null;
        if(config != null){
            httpClient = config.getOkHttpClient();
        }
        if (httpClient == null) {
            com.ximalaya.ting.httpclient.c_2.e().f(HttpClientConfig.a(context));
        } else {
            HttpClientConfig httpClientConfig = new HttpClientConfig.Builder(context).f(httpClient).e();
            com.ximalaya.ting.httpclient.c_2.e().f(httpClientConfig);
        }
    }


    /**
     * Writes an xlogMonitor/realtimeUpload entry describing one entry's upload outcome, and does
     * nothing unless the event is non-null, state is non-empty and errorMsg is non-null. metaId is
     * parsed only when the serialized event contains "metaId"; a parse failure leaves it 0.
     */
    private static void reportRealtimeEvent(LogEntry logEvent, String state, String errorMsg) {
        if (logEvent != null && !TextUtils.isEmpty(state) && errorMsg != null) {
            int metaId = 0;
            String meta = logEvent.serialize();
            if (meta != null && meta.contains("metaId")) {
                try {
                    metaId = new JSONObject(meta).optInt("metaId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            XlogManager.writeEntry(LogEntry.create("xlogMonitor", "realtimeUpload")
                    .addString("state", state).addString("type", logEvent.getType()).addString("subType", logEvent.getSubType())
                    .addInt("metaId", metaId).addString("errorMsg", errorMsg));
        }
    }

    @Override
    public boolean isEnabled() {
        LogConfig logConfig = config;
        // Checked again on every startUpload call, so losing the network or disabling uploads
        // stops new batches without clearing the queues.
        return logConfig != null && logConfig.isUploadEnabled() && XlogUtil.isNetworkAvailable(context);
    }

    @Override
    public void onReport(LogEntry logEvent) {
        // Routing through the single-thread executor keeps database saves, queueing and upload
        // triggers in report order.
        submitLogTask(logEvent);
    }

    private void submitLogTask(final LogEntry logEvent) {
        serialExecutor.execute(new LogEnqueueTask(logEvent));
    }

    @Override
    public long randomDelay() {
        return 0;
    }

    @Override
    public void onInit() {
        // A forced start on the serial thread, so the first upload skips the minimum-interval
        // check.
        serialExecutor.submit(new Runnable() {
            @Override
            public void run() {
                startUpload(true);
            }
        });
    }

    /**
     * Emits a state "0" monitor event for each record that has an entry; null records and records
     * without an entry are skipped.
     */
    public static void reportSuccess(List pendingList) {
        if (pendingList.size() > 0) {
            for (LogRecord logRecord : (List<LogRecord>) pendingList) {
                if (logRecord != null && logRecord.entry != null) {
                    reportRealtimeEvent(logRecord.entry, "0", "success");
                }
            }
        }
    }

    private synchronized void startUpload(boolean force) {
        long nowTime = System.currentTimeMillis();
        // While a retry is pending and a flush is already posted, the call returns without
        // rescheduling, so a retry keeps its backoff delay instead of firing on every new entry.
        if (retryPending) {
            if (scheduledTasks.size() != 0) {
                //如果当前正在执行重试任务，则跳过此次任务
                return;
            }
        }

        //无论发送成功失败都执行一次此方法
        scheduleNext();
        // Example: with minIntervalMs 100, a last upload at 1000 and now 1050, the gap is 50 <
        // 100, so no batch starts and only the scheduled flush remains.
        if (!force && nowTime - intervalMs < minIntervalMs) {
            //距上次上传未超过最小间隔时不执行本次流程
            return;
        }

        if (!isEnabled()) {
            return;
        }

        // Forced uploads leave the timestamp alone, so they never push back the next regular
        // upload.
        if (!force) {
            intervalMs = nowTime;
        }

        uploadExecutor.execute(new UploadTask());
    }

    /**
     * The list is copied and cleared at once because UploadTask's finally block moves any records
     * still in it to retryLogs; the copy is then marked uploaded on the serial thread.
     */
    private void requeueLogs(final List pendingList) {
        if (pendingList != null && pendingList.size() != 0) {
            final List copy = new ArrayList(pendingList);
            pendingList.clear();
            serialExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    markUploaded(copy);
                }
            });
        }
    }

    /**
     * Emits success events, collects the record ids while emptying the list, then deletes those
     * rows on the worker thread, where all database calls in this class run.
     */
    private void markUploaded(List pendingList) {
        if (pendingList != null && pendingList.size() != 0) {
            reportSuccess(pendingList);
            final ArrayList uploadedIds = new ArrayList();
            Iterator iterator = pendingList.iterator();
            while (iterator.hasNext()) {
                LogRecord logRecord = (LogRecord) iterator.next();
                if (logRecord != null) {
                    uploadedIds.add(logRecord.id);
                }

                iterator.remove();
            }

            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogDatabase.getInstance().deleteRecords(uploadedIds);
                }
            });
        }
    }

    /**
     * Reports only when the filter allows file writing, and only for records whose sent flag is
     * still false.
     */
    private void reportFailure(String state, String errorMsg, List pendingList) {
        if (XlogManager.Filter.isWriteFileEnabled() && pendingList.size() > 0) {
            for (LogRecord logRecord : (List<LogRecord>)pendingList) {
                if (logRecord.entry != null && !logRecord.sent) {
                    reportRealtimeEvent(logRecord.entry, state, errorMsg);
                }
            }
        }
    }

    private static String firstLineOf(String msg) {
        return firstLine(msg);
    }

    /**
     * Returns "" for null or empty input, otherwise the text before the first newline; e.g.
     * "timeout\n at x" gives "timeout", and "\nabc" gives "" because split keeps the leading empty
     * piece.
     */
    private static String firstLine(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        } else {
            if (msg.contains("\n")) {
                String[] split = msg.split("\n");
                if (split != null && split.length > 0) {
                    return split[0];
                }
            }

            return msg;
        }
    }


    /**
     * Database init and read run on the worker thread; an exception is printed and leaves whatever
     * records were collected before it.
     */
    private void loadPersistedLogs() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final List pendingList = new ArrayList();
                try {
                    LogDatabase.getInstance().init(context);
                    List records = LogDatabase.getInstance().getPendingRecords();
                    if (records != null && records.size() > 0) {
                        for (Iterator i = records.iterator(); i.hasNext(); ) {
                            LogRecord record = (LogRecord) i.next();
                            if (record != null) {
                                // Marking loaded records as sent makes reportFailure skip them if
                                // their retry fails.
                                record.sent = true;
                                pendingList.add(record);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pendingList.size() == 0) {
                    return;
                }

                // Hands the records to the serial thread so that retryLogs and startUpload are
                // touched from the same thread that handles new entries.
                serialExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        retryLogs.addAll(pendingList);
                        startUpload(true);
                    }
                });
            }
        });
    }

    /**
     * Cancels every posted flush, one per pass, until the queue is empty, then posts exactly one
     * new flush and returns.
     */
    private void scheduleNext() {
        while (true) {
            if (scheduledTasks.size() <= 0) {
                ScheduledFlushTask flushRunnable = new ScheduledFlushTask();
                scheduledTasks.add(flushRunnable);
                long delayMillis = retryBaseMs;
                if (retryPending) {
                    Random random = new Random(System.currentTimeMillis());
                    // nextInt(3000) yields 0..2999, and % 2999 maps 2999 to 0, so the retry delay
                    // falls between 2000 and 4998 ms.
                    delayMillis += (long) (random.nextInt((int) retryJitterMs) % (retryJitterMs - 1));
                }
                long delayMillis2Backoff = (long) (backoffSec * 1000);
                // The server backoff wins when it is longer, e.g. backoffSec 10 turns a 3500 ms
                // delay into 10000 ms.
                delayMillis = Math.max(delayMillis, delayMillis2Backoff);
                callbackHandler.postDelayed(flushRunnable, delayMillis);
                return;
            }

            try {
                ScheduledFlushTask flushRunnable = (ScheduledFlushTask) scheduledTasks.poll(0, TimeUnit.MILLISECONDS);
                if (flushRunnable != null) {
                    callbackHandler.removeCallbacks(flushRunnable);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 发送网络请求
     *
     * @param pendingList 本批上传的日志记录
     * @param encryptData 实际上传的数据
     * @param reportData  上报的调试数据，可为 null
     * @return true 上传成功 |false 上传失败
     */
    private boolean sendBatch(List pendingList, byte[] encryptData, XlogReporter.ReportData reportData) {
        String returnData = null;
        Response resp = null;
        boolean result;

        try {
            applyHttpConfig();
            // Sends the encrypted bytes as a "log" part to the realtime URL and blocks until the
            // response arrives; an IOException goes to the catch blocks.
            resp = com.ximalaya.ting.httpclient.c_2.e().m(getRealtimeUrl()).a("log", null, encryptData).j();
            String returnMinSec;

            // Every record is flagged sent as soon as a response exists, before any status check,
            // and reportFailure skips records carrying this flag.
            for (LogRecord record : (List<LogRecord>) pendingList) {
                if (record != null) {
                    record.sent = true;
                }
            }

            returnMinSec = resp.header("", (String) null);
            // An empty or missing header resets the backoff to 0, while an unparsable value keeps
            // the previous backoff.
            if (!TextUtils.isEmpty(returnMinSec)) {
                try {
                    backoffSec = Integer.parseInt(returnMinSec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                backoffSec = 0;
            }

            returnMinSec = resp.header("", (String) null);
            List whiteList;
            if (returnMinSec != null) {
                // A header value is split on commas and installed as the log filter whitelist.
                whiteList = Arrays.asList(returnMinSec.split(","));
                if (whiteList.size() > 0) {
                    XlogManager.Filter.setFilterWhiteList(whiteList);
                }
            }

            returnMinSec = resp.header("x-xlog-async-gap", (String) null);
            if (returnMinSec != null) {
                try {
                    int x = Integer.parseInt(returnMinSec);
                    if (x >= 0) {
                        minIntervalMs = (long) x;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            returnMinSec = resp.header("", (String) null);
            if (returnMinSec != null) {
                // Any present value other than "true" turns cache-only filtering off; a missing
                // header leaves the setting as it was.
                if ("true".equals(returnMinSec)) {
                    XlogManager.Filter.setFilterCacheOnly(true);
                } else {
                    XlogManager.Filter.setFilterCacheOnly(false);
                }
            }

            int code = resp.code();
            Map headers = null;
            // Headers are copied only when the debug reporter is enabled, for the report built
            // below.
            if (XlogReporter.getInstance().isEnabled()) {
                headers = XlogReporter.headersToMap(resp.headers());
            }

            // Success needs an HTTP 2xx status and a JSON body whose field reads 0; a body that is
            // not JSON throws and is caught below as a failure.
            if (resp.isSuccessful()) {
                returnData = resp.body().string();
                JSONObject jso = new JSONObject(returnData);
                if (jso.getInt("") == 0) {
                    return true;
                }

                reportFailure("1", "response success ret : " + jso.getInt(""), pendingList);
            } else {
                reportFailure("1", "response code : " + resp.code(), pendingList);
            }

            result = false;
            // Debug data is filled in only for completed responses that failed, never for
            // exceptions.
            if (reportData == null) {
                return result;
            }

            reportData.realtime = true;
            reportData.url = getRealtimeUrl();
            reportData.responseCode = code;
            reportData.returnData = returnData;
            reportData.setHeaders(headers);
            XlogReporter.getInstance().logIfMatch(reportData);
            return result;
        } catch (IOException e) {
            reportFailure("1", firstLineOf(e.getMessage()), pendingList);
            result = false;
        } catch (Exception e) {
            reportFailure("1", firstLineOf(e.getMessage()), pendingList);
            result = false;
            return result;
        } finally {
            // Runs on every path, including the early returns, so the response is always closed.
            if (resp != null) {
                resp.close();
            }

        }
        return result;
    }

    /**
     * Builds one batch from the queues, prefixes the global JSON, gzips it, passes it through
     * XorCipher.xor and sends it; whatever is still in pendingList at the end goes back to
     * retryLogs.
     */
    class UploadTask implements Runnable {
        UploadTask() {
        }

        public void run() {
            List pendingList = new ArrayList();

            try {
                // With both queues empty, the finally block sees an empty list and clears
                // retryPending.
                if (pendingLogs.size() > 0 || retryLogs.size() > 0) {
                    StringBuilder builder = new StringBuilder();

                    Global global;
                    try {
                        int gzipPrefixLength = 0;

                        //1. 只取一批，但是size应该不超过一定的长度
                        while (pendingLogs.size() > 0 || retryLogs.size() > 0) {
                            // The cap is checked before each append and counts chars, so a batch
                            // can exceed 50 MiB by up to one record.
                            if (builder.length() >= 50 * 1024 * 1024) {
                                break;
                            }

                            LogRecord log = null;

                            if (pendingLogs.size() > 0) {
                                log = (LogRecord) pendingLogs.take();
                            } else {
                                log = (LogRecord) retryLogs.take();
                            }

                            if (log != null) {
                                pendingList.add(log);
                                String content = log.content;
                                builder.append(content);
                                // A newline keeps records apart when a record's content lacks its
                                // own trailing newline.
                                if (!content.endsWith("\n")) {
                                    builder.append("\n");
                                }
                            }
                        }

                        if (pendingList.size() == 0) {
                            return;
                        }

                        if (builder.length() == 0) {
                            requeueLogs(pendingList);
                            return;
                        }


                        global = null;

                        try {
                            // If reading the global info fails, the batch is sent without the
                            // prefix.
                            global = config.getGlobal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String globalString = null;
                        if (global != null) {
                            globalString = XlogUtil.globalToJson(global);

                            try {
                                // The prefix's UTF-8 byte length, not its char count, is passed to
                                // gzipWithPrefix alongside the combined text.
                                gzipPrefixLength = (short) globalString.getBytes("UTF-8").length;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        String uploadData;
                        if (globalString != null) {
                            uploadData = globalString + builder.toString();
                        } else {
                            uploadData = builder.toString();
                        }

                        XlogReporter.ReportData reportData = null;
                        if (XlogReporter.getInstance().isEnabled()) {
                            reportData = new XlogReporter.ReportData();
                            reportData.uploadData = uploadData;
                        }

                        //2. gzip
                        byte[] gzipData = XlogUtil.gzipWithPrefix(uploadData, (short) gzipPrefixLength, "UTF-8");
                        // Returning here keeps pendingList full, so the finally block queues the
                        // batch for retry.
                        if (gzipData == null) {
                            return;
                        }

                        //3. 加密
                        String appKey = config.getAppKey();
                        // A missing app key is treated as an empty string.
                        if (appKey == null) {
                            appKey = "";
                        }
                        byte[] encryptData = XorCipher.xor(gzipData, appKey);
                        boolean retry = sendBatch(pendingList, encryptData, reportData);

                        // true means the server accepted the batch; requeueLogs then empties the
                        // list and deletes the rows, so the finally block finds nothing to retry.
                        if (retry) {
                            requeueLogs(pendingList);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    return;
                }
            } finally {
                // On failure or exception the leftover records join retryLogs, and a flush is
                // posted if none is waiting, so a retry happens without a new entry.
                if (pendingList.size() > 0) {
                    retryLogs.addAll(pendingList);
                    retryPending = true;
                    if (scheduledTasks.size() == 0) {
                        scheduleNext();
                    }
                } else {
                    retryPending = false;
                }

            }
        }
    }

    /**
     * Posted on callbackHandler; it drops itself from scheduledTasks first so that startUpload and
     * scheduleNext see no flush pending, then submits a null-entry task to the serial thread.
     */
    public class ScheduledFlushTask implements Runnable {
        public void run() {
            scheduledTasks.remove(this);
            submitLogTask(null);
        }
    }

    public class LogEnqueueTask implements Runnable {
        XlogManager.LogEntry logEvent;

        public LogEnqueueTask(XlogManager.LogEntry e) {
            logEvent = e;
        }

        /**
         * Entries run on the serial thread; a null entry comes from ScheduledFlushTask and only
         * triggers an upload.
         */
        public void run() {
            try {
                if (logEvent != null) {
                    //1. 记录在数据库中
                    final String content = logEvent.toJsonString();
                    // The content hash serves as the record id, both in the database row and in
                    // the queued LogRecord.
                    final int hash = content.hashCode();
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LogDatabase.getInstance().saveRecord(hash, content);
                        }
                    });

                    //2. 将对象放到队列中
                    LogRecord record = new LogRecord(hash, content);
                    record.entry = logEvent;
                    pendingLogs.put(record);
                } else {
                    // A flush with nothing queued ends here without scheduling another flush.
                    if (retryLogs.size() == 0 && pendingLogs.size() == 0) {
                        return;
                    }
                }

                // Flagged entries force an upload past the minimum interval; flushes and unflagged
                // entries go through the throttle.
                startUpload((logEvent != null && ((logEvent.isFlagged()))));
            } catch (InterruptedException e) {
                //异常时直接写出该条日志
                XlogManager.writeEntry(logEvent);
                // Also records the failure as a state "1" monitor event carrying the first line of
                // the exception message.
                reportUploadError(logEvent, "1", firstLineOf(e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    private static void reportUploadError(LogEntry entry, String state, String msg) {
        reportRealtimeEvent(entry, state, msg);
    }
}
