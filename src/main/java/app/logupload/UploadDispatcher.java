/*
 * Turns "&&"-delimited log strings into upload requests and posts them as JSON to a log service.
 * parseRequest() splits each string into header, JSON params and log body. enqueue() hands the
 * request to a single-thread executor whose EnqueueTask puts it on a queue bounded at 150, and
 * each successful put starts a DrainTask on a separate one-thread pool. DrainTask empties the
 * queue, building the common JSON from LogConfig's Global for every request and calling upload(),
 * which configures HttpClient2, sends the body and can report the exchange to XlogReporter.
 */
package app.logupload;

import android.content.Context;

import com.ximalaya.ting.android.xmlog.manager.Logger2;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.httpclient.HttpClient2;
import com.ximalaya.ting.httpclient.HttpClientConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.XlogManager;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 解析日志并通过队列上报到服务端
 */
public class UploadDispatcher extends XlogConfig {


    /**
     * Bounded to RE_REPORT_QUEUE_SIZE, so put() blocks while 150 requests are waiting for upload.
     */
    public BlockingQueue queue;

    public ExecutorService executor;

    public ThreadPoolExecutor syncExecutor;

    public LogConfig config;

    public Context context;

    /**
     * Overwritten by each constructor call, so it refers to the most recently created dispatcher.
     */
    public static UploadDispatcher instance;


    //队列中可缓存的日志个数
    private static final int RE_REPORT_QUEUE_SIZE = 150;

    //http请求header常量
    private static final String HEADER = "head";
    private static final String HEADER_TYPE = "type=";
    private static final int HEADER_TYPE_LENGTH = HEADER_TYPE.length();
    private static final String HEADER_SUBTYPE = "subType=";
    private static final int HEADER_SUBTYPE_LENGTH = HEADER_SUBTYPE.length();
    private static final String HEADER_DELIMITER = "&&";
    private static final String PARAMS = "c=";
    private static final int PARAMS_LENGTH = PARAMS.length();
    //日志
    private static final String LOG_STR = "logStr=";
    /**
     * Lowercased so parseRequest matches the prefix case-insensitively; it has the same length as
     * LOG_STR, so LOG_STR_LENGTH strips either form.
     */
    private static final String LOG_STR_LOWERCASE = "logStr=".toLowerCase();
    private static final int LOG_STR_LENGTH = LOG_STR.length();
    // 请求体字段
    private static final String COMMON = "common";
    private static final String LOG_STRING = "logStr";


    public UploadDispatcher(Context context, LogConfig config) {
        this.config = config;
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
        queue = new LinkedBlockingQueue(RE_REPORT_QUEUE_SIZE);
        instance = this;
    }

    /**
     * These static helpers let the inner task classes reach the outer instance's members through
     * an explicit dispatcher argument.
     */
    public static void triggerDrain(UploadDispatcher dispatcher) {
        dispatcher.startDrainer();
    }

    public static BlockingQueue getQueue(UploadDispatcher dispatcher) {
        return dispatcher.queue;
    }

    public static LogConfig getConfig(UploadDispatcher dispatcher) {
        return dispatcher.config;
    }

    public static void sendRequest(UploadDispatcher dispatcher, UploadDispatcher.UploadRequest request, String common) {
        dispatcher.upload(request, common);
    }

    public void onLogEvent(String type, String subType, String logContent) {
        parseRequest(logContent);
    }

    /**
     * @param type    埋点的业务分类
     * @param subtype 埋点的功能分类
     * @return 上传日志接口
     */
    public String buildCheckUrl(String type, String subtype) {
        // Both values are percent-encoded as UTF-8, so a subtype like "a b&c" becomes "a+b%26c"
        // and cannot break the query string.
        return "http://ops.logservice.example/xlog-metadata-manager/api/checkout/v1?type=" + encodeQueryValue(type) + "&subType=" + encodeQueryValue(subtype);
    }

    /**
     * A null value becomes the literal text "null"; every Java platform must support UTF-8, so the
     * catch only rewraps a checked exception that cannot occur.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * 初始化 Http client
     */
    public final void applyHttpConfig() {
        // Runs before every upload and resets the shared HttpClient2 configuration each time,
        // preferring the client from LogConfig and falling back to defaults built from the context
        // when none is given.
        OkHttpClient okHttpClient = null;
        if (config != null) {
            okHttpClient = config.getOkHttpClient();
        }
        if (okHttpClient == null) {
            HttpClient2.getInstance().setConfig(HttpClientConfig.getDefault(context));
        } else {
            HttpClientConfig httpXmConfig = new HttpClientConfig(okHttpClient);
            HttpClient2.getInstance().setConfig(httpXmConfig);
        }
    }


    /**
     * 解析日志字符串并加入上传队列
     *
     * @param logContent 原始日志字符串
     */
    public final void parseRequest(String logContent) {
        try {
            // Example: "type=app&&subType=click&&c={"k":1}&&logStr={"a":2}" yields type app,
            // subType click, head "type=app&&subType=click&&", params {k=1} and logStr {"a":2}; a
            // string without "&&" splits into one piece and is ignored.
            String[] s = logContent.split(HEADER_DELIMITER);
            if (s.length > 1) {
                StringBuilder newHeader = new StringBuilder(16);
                Map<String, Object> params = null;
                String type = null;
                String subType = null;
                String content = null;

                int length = s.length;
                // 遍历 日志中的参数值 获取到对应的日志正文
                for (int i = 0; i < length; i++) {
                    String temp = s[i];
                    if (temp != null) {
                        // The logStr and c= segments are kept out of the header; every other
                        // segment is copied into it followed by the delimiter, so the header ends
                        // with a trailing "&&".
                        if (temp.toLowerCase().startsWith(LOG_STR_LOWERCASE)) {
                            content = temp.substring(LOG_STR_LENGTH);
                        } else if (temp.startsWith(PARAMS)) {
                            String paramsString = temp.substring(PARAMS_LENGTH);
                            JSONObject jsonObject = new JSONObject(paramsString);
                            params = new HashMap<>(4);
                            Iterator<String> itor = jsonObject.keys();
                            while (itor != null && itor.hasNext()) {
                                String key = itor.next();
                                Object value = jsonObject.get(key);
                                // A later c= segment replaces the params from an earlier one
                                // rather than merging with them.
                                params.put(key, value == null ? "" : value);
                            }
                        } else {
                            newHeader.append(temp);
                            newHeader.append(HEADER_DELIMITER);
                            // Only the first type= and subType= segments are captured; repeats
                            // still go into the header.
                            if (temp.startsWith(HEADER_TYPE) && type == null) {
                                type = temp.substring(HEADER_TYPE_LENGTH);
                            } else if (temp.startsWith(HEADER_SUBTYPE) && subType == null) {
                                subType = temp.substring(HEADER_SUBTYPE_LENGTH);
                            }
                        }
                    }
                }

                Map<String, Object> newParams = new HashMap<>();
                if (params != null && params.size() > 0) {
                    newParams.putAll(params);
                }

                enqueue(new UploadRequest(type, subType, newHeader, newParams, content));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }


    }

    /**
     * 上传任务放进队列中
     */
    public final void enqueue(UploadRequest request) {
        // Shutdown is permanent: once the cache check fails for one call, this and every later
        // call return without queuing anything.
        if (!XlogManager.Filter.isCacheEnabled() || executor.isShutdown()) {
            executor.shutdown();
            return;
        }

        // Submission goes through the single-thread executor, so a put() blocked on a full queue
        // stalls that thread rather than the caller.
        executor.submit(new EnqueueTask(queue, request));
    }

    /**
     * 开始同步 队列中任务
     */
    public final void startDrainer() {
        if (syncExecutor == null) {
            synchronized (UploadDispatcher.this) {
                if (syncExecutor == null) {
                    // With zero core threads and an unbounded work queue, at most one thread runs,
                    // so DrainTasks execute one after another and the thread ends once it is idle.
                    syncExecutor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "xmlog 同步线程");
                        }
                    });
                }
            }
        }
        // One DrainTask is queued per successful put; a later task that finds the queue already
        // drained simply returns.
        syncExecutor.execute(new DrainTask());
    }


    /**
     * 请求api  上报日志
     *
     * @param request      入参
     * @param commonString Global
     */
    public final void upload(UploadRequest request, String commonString) {
        try {
            applyHttpConfig();

            JSONObject jo = new JSONObject();

            if (request.params != null && request.params.size() > 0) {
                // The head builder is changed in place, with c= and the params as JSON appended
                // after the trailing delimiter, e.g. "type=app&&subType=click&&c={"k":1}".
                request.head.append(PARAMS).append(new JSONObject(request.params).toString());
            }

            jo.put(HEADER, request.head.toString());
            jo.put(COMMON, new JSONObject(commonString));
            // logStr must hold a JSON object string; otherwise this throws, the catch below only
            // prints the error, and the request is not sent.
            jo.put(LOG_STRING, new JSONObject(request.logStr));

            Response response = HttpClient2.getInstance()
                    .url(buildCheckUrl(request.type, request.subType))
                    .jsonBody(jo.toString())
                    .execute();

            int code = response.code();

            Map<String, String> headers = null;
            // Headers and body are captured only for the reporter; the body is read only on
            // success and stays null otherwise.
            if (XlogReporter.getInstance().isEnabled()) {
                headers = XlogReporter.headersToMap(response.headers());
            }
            String body = null;
            if (response.isSuccessful()) {
                body = response.body().string();
                Logger2.info("debugLog", "上报成功" + body);
            } else {
                Logger2.error("debugLog", "上报失败！");
            }


            XlogReporter.ReportData reportData = null;
            if (XlogReporter.getInstance().isEnabled()) {
                reportData = new XlogReporter.ReportData();
                reportData.realtime = false;
                reportData.uploadData = jo.toString();
                String requestUrl = buildCheckUrl(request.type, request.subType);
                reportData.url = requestUrl;
                reportData.responseCode = code;
                reportData.returnData = body;
                reportData.setHeaders(headers);


                XlogReporter.getInstance().logIfMatch(reportData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传请求：类型、子类型、头部、参数与日志正文
     */
    public class UploadRequest {
        public String type;
        public String subType;
        public StringBuilder head;
        public String logStr;
        public Map<String, Object> params;

        public UploadRequest(String type, String subType, StringBuilder head, Map<String, Object> params, String logStr) {
            this.type = type;
            this.subType = subType;
            this.head = head;
            this.logStr = logStr;
            this.params = params;
        }
    }


    /**
     * 入队列任务
     */
    public class EnqueueTask implements Callable<Void> {
        public BlockingQueue queue;
        public UploadRequest request;

        public EnqueueTask(BlockingQueue queue, UploadRequest request) {
            this.queue = queue;
            this.request = request;
        }


        @Override
        public Void call() {

            // If isRealtimeEnabled() is false on entry, the request is dropped; otherwise the loop
            // ends after the first successful put.
            while (XlogManager.Filter.isRealtimeEnabled()) {
                try {
                    queue.put(request);
                    triggerDrain(UploadDispatcher.this);
                    break;
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and, while the realtime check still passes,
                    // tries the put again.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * 同步所有队列中的任务
     */
    public class DrainTask implements Runnable {
        @Override
        public void run() {
            // Runs until the queue is empty, so requests added while it drains are picked up by
            // the same task.
            while (getQueue(UploadDispatcher.this).size() > 0) {
                try {
                    UploadRequest request = (UploadRequest) getQueue(UploadDispatcher.this).take();
                    Global global = null;
                    try {
                        global = getConfig(UploadDispatcher.this).getGlobal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The four check calls run on the Global before createJsonStr() builds the
                    // common JSON sent with each request.
                    global.checkAppId();
                    global.checkDeviceId();
                    global.checkVersion();
                    global.checkChannel();

                    String commonString = global.createJsonStr();
                    sendRequest(UploadDispatcher.this, request, commonString);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
