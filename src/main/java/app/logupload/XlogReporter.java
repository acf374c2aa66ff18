/*
 * Writes debug logs of upload requests and their results to Logcat. A single shared instance reads
 * once, at construction, whether the app is debuggable. logIfMatch lets a ReportData through only
 * when that flag and logEnabled are both set, then logs either every report or only those whose
 * uploadData contains a filter key. logReportDebug formats one multi-line message, and
 * headersToMap turns OkHttp headers into the plain map that ReportData carries.
 */
package app.logupload;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmutil.ProcessUtil;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

/**
 * 上报数据的调试日志输出
 * <p>
 * 仅在可调试且开启时输出，可按关键字过滤上报数据
 */
public class XlogReporter {
    public boolean debuggable = false;
    public boolean logEnabled = false;

    /**
     * Only the keys are matched; the values are never read. A concurrent map lets filters change
     * while logIfMatch iterates, without a ConcurrentModificationException.
     */
    public Map<String, Integer> urlFilters = new ConcurrentHashMap<>();

    public static XlogReporter getInstance() {
        return XlogReporter.ReporterHolder.instance;
    }

    private XlogReporter() {
        debuggable = XlogUtil.isDebuggable(XmAppHelper.getApplication());
    }

    public boolean isEnabled() {
        return logEnabled & debuggable;
    }

    /**
     * Logs at most once per report. For example, with keys "abc" and "xyz", uploadData "id=abc"
     * matches on "abc" and returns. Empty keys and empty uploadData never match.
     */
    public void logIfMatch(ReportData params) {
        if (!debuggable || !logEnabled || params == null) {
            return;
        }
        if (urlFilters.isEmpty()) {
            //no filter, log all reports
            logReportDebug(params);
            return;
        }
        for (String uid : urlFilters.keySet()) {
            if (!TextUtils.isEmpty(uid)
                    && !TextUtils.isEmpty(params.uploadData)
                    && params.uploadData.contains(uid)) {
                //filter by key contained in upload data
                logReportDebug(params);
                return;
            }
        }
    }

    /**
     * Static and ungated, so a direct call logs whatever debuggable and logEnabled say. Null text
     * fields and null headers print as empty strings.
     */
    public static void logReportDebug(ReportData params) {
        XlogContext.getInstance().getConfig();
        StringBuilder msg = new StringBuilder("**********************  XLOG上报数据  **********************\n\n");
        msg.append("进程: ").append(ProcessUtil.getProcessName(XlogContext.getInstance().getAppContext()))
                .append("\n");
        msg.append("url: ").append(params.url).append("\n");
        msg.append("上报数据: ").append(params.uploadData == null ? "" : params.uploadData).append("\n");
        msg.append("响应码: ").append(params.responseCode).append("\n");
        msg.append("信息: ").append(params.info == null ? "" : params.info).append("\n");
        msg.append("返回数据: ").append(params.returnData == null ? "" : params.returnData).append("\n");
        msg.append("headers: ").append(ReportData.getHeaders(params) == null ? "" : XlogUtil.toJsonSafe(ReportData.getHeaders(params)))
                .append("\n");
        msg.append("实时上报: ").append(params.realtime ? "是" : "否").append("\n\n");
        Log.d("XlogDataDebug", msg.toString());
    }

    public static class ReportData {

        public String url;
        public int responseCode;
        public String returnData;
        public String uploadData;
        public String info;             // 接口请求返回信息
        public boolean realtime = false;  // 是否实时上报数据

        public Map headers = new HashMap<>();

        public static Map getHeaders(ReportData reportData) {
            return reportData.headers;
        }

        public void setHeaders(Map headers) {
            this.headers = headers;
        }
    }

    /**
     * A null Headers gives an empty map, and pairs with an empty name or value are dropped. For
     * repeated names the last value wins; for example, Set-Cookie lines a then b leave b.
     */
    public static Map headersToMap(Headers headers) {
        Map result = new HashMap(16);
        int size = 0;
        if (headers != null) {
            size = headers.size();
        }
        for (int i = 0; i < size; i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                result.put(name, value);
            }
        }

        return result;
    }

    public static abstract class ReporterHolder {
        public static XlogReporter instance = new XlogReporter();
    }
}
