/*
 * Buffers log entries in a bounded queue and uploads them in batches to a realtime endpoint.
 * Entries arrive through onReport and enqueue on a single producer thread; EnqueueTask queues each
 * one and calls doFlush, which either defers through the Handler or hands a FlushTask to a
 * one-thread upload pool. FlushTask drains the queue into newline-separated JSON, prefixes the
 * global JSON, compresses it, XORs it with the app key and passes it to postLogs. postLogs sends
 * it, reads response headers that tune delays and filters, and reports each pending record's
 * outcome. The uploading flag, intervalMs, backoffLevel and serverDelaySeconds are shared across
 * these paths and decide when the next flush may run.
 */
package app.logupload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpClient2;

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

/**
 * 接受异步提交和实时提交的LogEntry, 向服务器提交.
 */
public class LogUploader2 extends XlogConfig {
    /**
     * Base retry delay in ms; updateNextTime uses one, two or four times this value as backoff
     * grows.
     */
    public static int retryBaseDelay = 20 * 1000; // 20s
    /**
     * Upper bound in ms for the random jitter from randomDelay; it must be at least 2, since
     * randomDelay takes the result modulo this value minus one.
     */
    public static int randomDelayBound =  60 * 1000; // 60s
    /**
     * backoffLevel must exceed this count before any backoff delay applies; the value -1 turns
     * backoff off entirely.
     */
    public static int retryThreshold = 5;
    /**
     * When true, every failure counts toward backoff at once, instead of only those beyond
     * retryThreshold.
     */
    public static boolean debugMode = false;

    /**
     * One entry as it moves from cacheQueue into pendingLogs during a batch.
     */
    public static class LogRecord {
        public XlogManager.LogEntry logItem;
        public LogRecord(XlogManager.LogEntry item) {
            this.logItem = item;
        }
    }
    /**
     * 处理将LogEntry转化为LogRecord,入队的任务
     */
    public class EnqueueTask implements Runnable {
        public LogRecord logRecord;

        public EnqueueTask(LogRecord logRecord) {
            this.logRecord = logRecord;
        }
        @Override
        public void run() {
            // put blocks while the queue holds its 200-entry capacity, which stalls only the
            // single producer thread.
            try {
                cacheQueue.put(this.logRecord);
                // A flagged entry forces an immediate upload that skips the gap and backoff
                // checks.
                boolean realtime = logRecord != null && logRecord.logItem != null && logRecord.logItem.isFlagged();

                // Unflagged entries start a flush only when no deferred flush is pending, so a
                // burst of entries yields a single scheduled upload.
                if (realtime || !uploading) {
                    doFlush(realtime);
                }
            } catch (InterruptedException e) {
                // On interrupt the entry is written through writeEntry and reported with state
                // "1".
                XlogManager.writeEntry(logRecord.logItem);
                reportRealtime(logRecord.logItem, "1", firstLineOf(e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds and sends one batch; it runs on uploadExecutor, so batches never overlap.
     */
    public class FlushTask implements Runnable {
        public boolean forceFlush;

        public FlushTask(boolean force) {
            this.forceFlush = force;
        }

        @Override
        public void run() {
            // The outer try exists so that the finally block clears uploading on every early
            // return as well.
            try {
                StringBuilder builder;
                try {
                    if (cacheQueue.size() <= 0) {
                        return;
                    }

                    // When it is not yet time to upload, the queue is trimmed back to 150 entries;
                    // for example, 170 queued entries lose the 20 oldest.
                    if (!shouldFlush(this.forceFlush)) {
                        // 无需上传，检查缓存溢出情况
                        if (cacheQueue.size() > 150) {
                            // 溢出就写入文件，实在没有可丢弃.
                            if (!XlogManager.Filter.isWriteFileEnabled()) {
                                // With file writing off, trimmed entries are dropped and reported
                                // with state "5".
                                while (cacheQueue.size() > 150) {
                                    reportRealtime(((LogRecord) cacheQueue.take()).logItem, "5", "more than max cache");
                                }
                                return;
                            }
                            while (cacheQueue.size() > 150) {
                                LogRecord logRecord = (LogRecord) cacheQueue.take();
                                XlogManager.writeEntry(logRecord.logItem);
                                // State "3" marks entries trimmed while a server-imposed delay is
                                // active; otherwise they are reported with "2".
                                if (intervalMs > 0 && getServerDelay(LogUploader2.this) > 0) {
                                    reportRealtime(logRecord.logItem, "3", "delay log");
                                } else {
                                    reportRealtime(logRecord.logItem, "2", "delay log");
                                }
                            }
                        }
                        // 延时上传
                        scheduleFlush();
                        return;
                    }


                    // Clears the previous batch so that only records taken below are reported for
                    // this upload.
                    pendingOf(LogUploader2.this).clear();
                    builder = new StringBuilder();
                    while (cacheQueue.size() > 0) {
                        // Stops adding records once the text reaches 50 MiB of characters; the
                        // rest stay queued for the next flush.
                        if (builder.length() >= 50 * 1024 * 1024) {
                            break;
                        }
                        LogRecord logRecord = (LogRecord) cacheQueue.take();
                        // 加入上传待定队列
                        pendingLogs.add(logRecord);

                        // Each record becomes one line, so the server receives newline-delimited
                        // JSON.
                        String json = logRecord.logItem.toJsonString();
                        builder.append(json);
                        if (!json.endsWith("\n")) {
                            builder.append("\n");
                        }

                    }

                    if (builder.length() <= 0) {
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                Global global = null;
                byte[] uploadBytes = null;
                XlogReporter.ReportData reportData = null;
                try {
                    try {
                        global = getConfig(LogUploader2.this).getGlobal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 数据压缩后异或加密再上传
                    short prefixLength = 0;
                    String globalJsonString = null;
                    if (global != null) {
                        globalJsonString = XlogUtil.globalToJson(global);
                        try {
                            prefixLength = (short) globalJsonString.getBytes("UTF-8").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    String uploadText = globalJsonString != null ?
                            globalJsonString + builder.toString() :
                            builder.toString();
                    // reportData stays null unless the reporter is on, and postLogs skips
                    // reporting in that case.
                    if (XlogReporter.getInstance().isEnabled()) {
                        reportData = new XlogReporter.ReportData();
                        reportData.uploadData = uploadText;
                    }
                    byte[] gzipBytes = XlogUtil.gzipWithPrefix(uploadText, prefixLength, "UTF-8");
                    // If compression fails, nothing is sent; the taken records remain in
                    // pendingLogs until the next batch clears it.
                    if (gzipBytes == null) {
                        return;
                    }

                    // A missing app key is replaced by an empty string, so the XOR call always
                    // receives a non-null key.
                    String secret = getConfig(LogUploader2.this).getAppKey();
                    if (secret == null) {
                        secret = "";
                    }

                    uploadBytes = XorCipher.xor(gzipBytes, secret);
                    // 发送提交
                    sendPayload(LogUploader2.this, uploadBytes, reportData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                // Runs after postLogs returns, so uploading is cleared once the send has finished.
                setUploading(LogUploader2.this, false);
            }
        }
    }

    // 待上送的日志缓存队列
    public BlockingQueue cacheQueue;
    // 待确认上传成功的日志缓存队列
    public ArrayList pendingLogs = new ArrayList<LogRecord>(50);
    // 上传线程池
    public ThreadPoolExecutor uploadExecutor;
    // 同步生产线程
    public ExecutorService syncExecutor;
    // 延时上传间隔
    public long flushIntervalMs = 100L; // 默认100ms
    /**
     * True while a deferred flush is posted on the handler; non-forced doFlush calls return early
     * while it is set.
     */
    public boolean uploading = false;
    public Context context;
    public LogConfig config;

    public Handler handler;
    public String logTag;
    /**
     * Seconds the server asks between uploads; 0 means none, and a nonzero value overrides backoff
     * in shouldFlush.
     */
    public int serverDelaySeconds;

    /**
     * Creates the single producer thread, the upload pool and a queue capped at 200 entries.
     */
    public LogUploader2(Context context, LogConfig config, Handler handler) {
        this.config = config;
        logTag = getRealtimeUrl();

        syncExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "同步日志生产线程");
                return t;
            }
        });
        createUploadExecutor();
        this.cacheQueue = new LinkedBlockingQueue<>(200);
        this.context = context;
        this.handler = handler;
    }

    public final void createUploadExecutor() {
        // One worker thread with an unbounded task queue runs FlushTasks one at a time in
        // submission order.
        uploadExecutor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "");
            }
        });
        // Lets the only worker exit after 2 s idle; the next execute starts a new one.
        uploadExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Rebuilds the shared HttpClient2 config before each post, falling back to the default config
     * when the LogConfig supplies no OkHttpClient.
     */
    private void applyHttpConfig() {
        OkHttpClient httpClient = config != null ? config.getOkHttpClient() : null;

        if (httpClient == null) {
            HttpClient2.getInstance().setConfig(HttpClientConfig.getDefault(context));
        } else {
            HttpClientConfig clientConfig = new HttpClientConfig(httpClient);

            HttpClient2.getInstance().setConfig(clientConfig);

        }
    }

    public static void reportRealtime(XlogManager.LogEntry logEntry, final String state, final String error) {

        // Returns silently on a null entry, an empty state or a null error.
        if (logEntry == null || TextUtils.isEmpty(state) || error == null) {
            return;
        }

        int metaId = 0;
        String logTxt = logEntry.serialize();

        // metaId is parsed only when the serialized text mentions it; a parse failure leaves 0.
        if (logTxt != null && logTxt.contains("metaId")) {
            try {
                JSONObject jsonObject = new JSONObject(logTxt);
                metaId = jsonObject.optInt("metaId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The outcome is recorded as an ordinary log entry of type xlogMonitor and passed to
        // writeEntry.
        XlogManager.LogEntry logEntry1 = XlogManager.LogEntry.create("xlogMonitor", "realtimeUpload")
                .addString("state", state)
                .addString("type", logEntry.getType())
                .addString("subType", logEntry.getSubType())
                .addInt("metaId", metaId)
                .addString("errorMsg", error);
        XlogManager.writeEntry(logEntry1);
    }

    /**
     * Synchronized so that the gap check and the setting of uploading happen atomically across the
     * producer, handler and upload threads.
     */
    public final synchronized void doFlush(boolean force) {
        if (!force && uploading) {
            return;
        }

        if (!force && flushIntervalMs > 0) {
            // Example: last upload at 10,000 ms, a gap of 100 and now at 10,050 give delta -50, so
            // the flush is reposted 50 ms later.
            long delta = System.currentTimeMillis() - (intervalMs + flushIntervalMs);
            if (delta < 0) {
                if (handler != null) {
                    uploading = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is cleared first so that the non-forced doFlush call below
                            // passes the uploading check.
                            setUploading(LogUploader2.this, false);
                            doFlushStatic(LogUploader2.this, false);
                        }
                    }, Math.abs(delta));
                }
                // Without a handler, a flush inside the gap is skipped, and the entries wait for a
                // later trigger.
                return;
            }
        }

        // The first non-forced flush stamps intervalMs, so the gap is measured from this point
        // onward.
        if (!force && intervalMs <= 0) {
            intervalMs = System.currentTimeMillis();
        }

        uploadExecutor.execute(new FlushTask(force));
    }

    public final void enqueue(XlogManager.LogEntry item) {
        LogRecord record = new LogRecord(item);
        syncExecutor.execute(new EnqueueTask(record));
    }

    /**
     * A forced flush depends only on isEnabled, while the others must also respect the server
     * delay or backoff.
     */
    public final boolean shouldFlush(boolean force) {
        if (force) {
            return isEnabled();
        }
        long lastUploadTime = intervalMs;
        if (lastUploadTime > 0 && serverDelaySeconds > 0) {
            // 服务器要求的间隔是否已过
            return lastUploadTime + serverDelaySeconds * 1000 - System.currentTimeMillis() <= 0;
        }
        return shouldUpload() && isEnabled();
    }

    /**
     * Removing the earlier callback keeps at most one delayed flush posted; a gap of 100 ms gives
     * a 3,100 ms delay.
     */
    public final void scheduleFlush() {
        if (handler != null && flushIntervalMs > 0) {
            if (cacheQueue.size() <= 0) {
                return;
            }
            handler.removeCallbacks(flushRunnable);
            handler.postDelayed(flushRunnable, flushIntervalMs + 3 * 1000);
        }
    }

    /**
     * Shared instance so that removeCallbacks in scheduleFlush can find the earlier post.
     */
    public Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            doFlushStatic(LogUploader2.this, false);
        }
    };


    public final void postLogs(byte[] logKey, XlogReporter.ReportData reportData) {
        String returnData = null;
        Response response = null;
        String filterCacheOnly = null;
        int responseCode = 0;
        Map headers = null;
        // The send time is stamped before the request, so gaps and server delays count from each
        // attempt, whether it succeeds or fails.
        intervalMs = System.currentTimeMillis();
        try {
            //重新设置client
            applyHttpConfig();
            prepareUpload();


            response = HttpClient2.getInstance().url(getRealtimeUrl())
                    .addFile("log", null, logKey)
                    .execute();

            // An absent header resets the server delay to 0; an unparsable value keeps the
            // previous one.
            String responseDelay = response.header("", null);
            if (TextUtils.isEmpty(responseDelay)) {
                this.serverDelaySeconds = 0;
            } else {
               try{ this.serverDelaySeconds = Integer.parseInt(responseDelay);}
               catch (Exception e){e.printStackTrace();}
            }
            responseCode = response.code();
            // A present header replaces the filter whitelist with its comma-separated values;
            // split always yields at least one element.
            String whiteList = response.header("", null);
            if (whiteList != null) {
                List<String> list = Arrays.asList(whiteList.split(","));
                if (list.size() > 0) {
                    XlogManager.Filter.setFilterWhiteList(list);
                }
            }


            // The server may retune the flush gap; negative values are ignored, and 0 disables
            // both the gap and scheduleFlush.
            String asyncGap = response.header("x-xlog-async-gap", null);
            if (asyncGap != null) {
                // 设置动态延时的gap时长
                try {
                    int asyncTime = Integer.parseInt(asyncGap);
                    if (asyncTime >= 0)
                        flushIntervalMs = asyncTime;
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }

            // Any value other than "true" turns cache-only filtering off.
            filterCacheOnly = response.header("", null);
            if (filterCacheOnly != null) {
                if ("true".equals(filterCacheOnly)) {
                    XlogManager.Filter.setFilterCacheOnly(true);
                } else {
                    XlogManager.Filter.setFilterCacheOnly(false);
                }
            }
            if (XlogReporter.getInstance().isEnabled()) {
                headers = XlogReporter.headersToMap(response.headers());
            }

            // Success needs both an HTTP success code and a zero value in the body field; anything
            // else goes to failPending and raises backoff.
            if (response.isSuccessful()) {
                returnData = response.body().string();
                JSONObject json = new JSONObject(returnData);
                int ret = json.getInt("");
                if (ret != 0) {
                    failPending("1", "response success ret : " + json.getInt(""));
                } else {
                    //成功之后重置backoffLevel
                    backoffLevel = 0;
                    reportPendingSuccess();
                }
            } else {
                failPending("1", "response code : " + response.code());
            }

            // Each batch is reported once, then discarded whatever the outcome.
            pendingLogs.clear();

            if (reportData != null) {
                reportData.realtime = true;
                reportData.url = getRealtimeUrl();
                reportData.responseCode = responseCode;
                reportData.returnData = returnData;
                reportData.setHeaders(headers);
                XlogReporter.getInstance().logIfMatch(reportData);
            }

        } catch (IOException e) {
            failPending("1", firstLine(e.getMessage()));
        } catch (Exception e) {
            failPending("1", firstLine(e.getMessage()));
        } finally {
            if (pendingLogs.size() > 0) {
                pendingLogs.clear();
            }
            if (response != null) {
                response.close();
            }
            // Leftover entries start another flush, and a flagged one among them forces it.
            boolean flushNow = false;
            if (cacheQueue.size() > 0) {
                try {
                    Iterator iterator = cacheQueue.iterator();
                    while (iterator.hasNext()) {
                        LogUploader2.LogRecord next = (LogUploader2.LogRecord) iterator.next();

                        if (next != null && next.logItem != null) {
                            XlogManager.LogEntry logItem = next.logItem;
                            if (logItem.isFlagged()) {
                                flushNow = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                doFlush(flushNow);
            }

        }
    }

    /**
     * Records are written through writeEntry and reported only when file writing is enabled;
     * otherwise the failed batch is dropped unreported.
     */
    public final void failPending(final String realTimeState, String errorMsg) {
        if (XlogManager.Filter.isWriteFileEnabled()) {
            if (pendingLogs.size() > 0) {
                for (LogUploader2.LogRecord logRecord : (ArrayList<LogUploader2.LogRecord>) pendingLogs) {
                    XlogManager.writeEntry(logRecord.logItem);
                    reportRealtime(logRecord.logItem, realTimeState, errorMsg);
                }
            }
        }
        // With retryThreshold 5, the sixth failure in a row gives retryTimes 1 in updateNextTime.
        backoffLevel += 1;
        scheduleFlush();
    }

    public final void reportPendingSuccess() {
        if (pendingLogs.size() > 0) {
            for (LogUploader2.LogRecord logRecord : (ArrayList<LogUploader2.LogRecord>) pendingLogs) {
                reportRealtime(logRecord.logItem, "0", "success");
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return config != null && XlogManager.ready.get() && XlogUtil.isNetworkAvailable(context);
    }

    @Override
    public void onReport(XlogManager.LogEntry item) {
        enqueue(item);
    }

    @Override
    public boolean shouldUpload() {
        // The backoff time is recomputed only while nextUploadTime is unset or zero.
        if (nextUploadTime <= 0) {
            updateNextTime();
        }
        // The backoff delay is added to the last upload stamp; with nextUploadTime 0, upload is
        // allowed as soon as the clock passes intervalMs.
        return System.currentTimeMillis() >= nextUploadTime + intervalMs;
    }

    @Override
    public void updateNextTime() {
        // Example: backoffLevel 7 and threshold 5 give retryTimes 2, which means 40,000 ms plus
        // jitter.
        int retryTimes = backoffLevel - (debugMode ? 0 : retryThreshold);
        if (retryThreshold == -1) {
            retryTimes = 0;
        }

        if (retryTimes <= 0) {
            nextUploadTime = 0;
        } else if (retryTimes == 1) {
            nextUploadTime = retryBaseDelay + randomDelay();
        } else if (retryTimes == 2) {
            nextUploadTime = retryBaseDelay * 2 + randomDelay();
        } else if (retryTimes >= 3) {
            nextUploadTime = retryBaseDelay * 4 + randomDelay();
        }

    }

    @Override
    public long randomDelay() {
        // Seeded from the clock, so calls within the same millisecond give the same value.
        Random random = new Random(System.currentTimeMillis());
        int randomBound = randomDelayBound;

        // nextInt gives 0 to bound-1, and the modulo maps bound-1 to 0, so the result lies between
        // 0 and bound-2.
        return random.nextInt(randomBound) % (randomBound - 1);
    }

    @Override
    public void onInit() {
        doFlushStatic(this, true);
    }

    public static String firstLine(String msg) {
        // Null or empty messages become "", so reportRealtime never receives a null error from
        // here.
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        // Keeps only the first line of a multi-line message, so "a\nb" becomes "a"; a message
        // starting with a newline yields "".
        if (msg.contains("\n")) {
            String[] msgs = msg.split("\n");
            if (msgs != null && msgs.length > 0) {
                msg = msgs[0];
            }
        }
        return msg;
    }

    /**
     * Static accessors and forwarders that let the inner tasks and handler runnables reach
     * instance state through an explicit LogUploader2 argument.
     */
    public static BlockingQueue getCacheQueue(LogUploader2 logUploader2) {
        return logUploader2.cacheQueue;
    }

    public static ArrayList pendingOf(LogUploader2 target) {
        return target.pendingLogs;
    }

    public static boolean setUploading(LogUploader2 logUploader2, boolean isUploading) {
        logUploader2.uploading = isUploading;
        return isUploading;
    }

    public static boolean isUploading(LogUploader2 logUploader2) {
        return logUploader2.uploading;
    }

    /**
     * Delegates to postLogs on the calling thread, which for FlushTask is the upload worker.
     */
    public static void sendPayload(LogUploader2 logUploader2, byte[] payload, XlogReporter.ReportData reportData) {
        logUploader2.postLogs(payload, reportData);
    }

    public static void doFlushStatic(LogUploader2 logUploader2, boolean force) {
        logUploader2.doFlush(force);
    }

    public static LogConfig getConfig(LogUploader2 target) {
        return target.config;
    }

    public static void reportRealtimeStatic(XlogManager.LogEntry entry, String state, String error) {
        reportRealtime(entry, state, error);
    }

    public static String firstLineOf(String msg) {
        return firstLine(msg);
    }

    public static int getServerDelay(LogUploader2 target) {
        return target.serverDelaySeconds;
    }

    public static boolean shouldUploadNow(LogUploader2 target, boolean force) {
        return target.shouldFlush(force);
    }

    public static void scheduleFlushStatic(LogUploader2 target) {
        target.scheduleFlush();
    }
}
