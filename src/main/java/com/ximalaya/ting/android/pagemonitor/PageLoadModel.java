/*
 * Collects timestamps for one page load and turns them into an upload record. createUploadData
 * first makes a deep copy through a Gson JSON round-trip, then validates the timestamps. Each
 * failed check marks this instance as failed (reason 4, code -1005, a message and pageErrorTime),
 * or throws instead when MonitorConfig.logEnabled is set. It then derives pixelCheckTime and
 * businessTime on the copy according to checkOverReason, and adds the derived costs, the shared
 * use counter and any error to the copy's extra-info map.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

@Keep
public class PageLoadModel implements Cloneable {
    /**
     * These keys name entries in the extra-info map; the error ones also serve as the JSON names
     * of the error fields.
     */
    private static final String KEY_NATIVE_REQUEST_START = "native_requestStart";
    private static final String KEY_NATIVE_WEBVIEW_INIT_COST = "native_webViewInitTime";
    private static final String KEY_NATIVE_REQUEST_USE_COUNT = "native_useCount";
    private static final String KEY_NATIVE_ERROR_CODE = "native_errorCode";
    private static final String KEY_NATIVE_ERROR_MSG = "native_errorMsg";
    public int pageType;
    public int businessTime;
    public int pixelCheckTime;
    /**
     * -1 means unset; in createUploadData, 1 and 4 select their own branches and any other value
     * is measured up to the current time.
     */
    public int checkOverReason = -1;

    public String tag;

    /**
     * Created lazily by the putExtraInfo overloads and copied with everything else by the JSON
     * round-trip in clone.
     */
    public Map<String, String> extralInfo;

    @SerializedName(KEY_NATIVE_ERROR_CODE)
    public int errorCode = 0;
    @SerializedName(KEY_NATIVE_ERROR_MSG)
    public String errorMsg = "";

    /**
     * Expose only matters for a Gson built to require it; the plain Gson in clone serializes every
     * non-static, non-transient field, so these timestamps are copied.
     */
    @Expose
    long loadStartTime;
    @Expose
    long pageCreateTime;
    @Expose
    long viewCreateTime;
    @Expose
    long pageFinishedTime;

    @Expose
    long pixelCheckEndTime;
    @Expose
    long pageErrorTime;
    /**
     * Static and shared by every instance; Gson skips static fields, so the counter is read
     * directly when building extra info rather than copied.
     */
    @Expose
    public static  AtomicLong pageUseCount = new AtomicLong(0);
    @Expose
    long onConfigStart;


    /**
     * Parses a string such as "k1=v1&k2=v2". Pieces that are empty, lack exactly one '=', or have
     * an empty side are skipped, and existing keys keep their first value; for example,
     * "a=1&b=&c=2=3&a=9" adds only a=1.
     */
    public void putExtraInfo(String extraInfo) {
        if (TextUtils.isEmpty(extraInfo)) {
            return;
        }
        if (extralInfo == null) {
            extralInfo = new HashMap<>();
        }
        String[] keys = extraInfo.split("&");
        if (keys != null && keys.length > 0) {
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String[] keyValues = key.split("=");
                if (keyValues == null || keyValues.length != 2) {
                    continue;
                }
                if (TextUtils.isEmpty(keyValues[0]) || TextUtils.isEmpty(keyValues[1])) {
                    continue;
                }
                if (extralInfo.containsKey(keyValues[0])) {
                    continue;
                }
                extralInfo.put(keyValues[0], keyValues[1]);
            }

        }
    }

    /**
     * Returns false, leaving the map unchanged, for an empty key or value or a key that is already
     * present.
     */
    public boolean putExtraInfo(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        if (extralInfo == null) {
            extralInfo = new HashMap<>();
        }
        if (extralInfo.containsKey(key)) {
            return false;
        }
        extralInfo.put(key, value);
        return true;
    }
    /**
     * Unlike the other overloads, putAll overwrites existing keys; it returns false only for a
     * null or empty map.
     */
    public boolean putExtraInfo(Map<String,String> other) {
        if (other == null || other.isEmpty()) {
            return false;
        }
        if (extralInfo == null) {
            extralInfo = new HashMap<>();
        }
        extralInfo.putAll(other);
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A deep copy through JSON, so the copy gets its own extra-info map; the body never throws
        // CloneNotSupportedException itself.
        Gson gson = new Gson();
        String jsonStr = gson.toJson(this);
        PageLoadModel newInstance = gson.fromJson(jsonStr, PageLoadModel.class);
        return newInstance;
    }

    public PageLoadModel createUploadData() {
        // The fallback to this instance applies only if clone throws CloneNotSupportedException.
        PageLoadModel newInstance = this;
        try {
            newInstance = (PageLoadModel) clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // The checks write their error state onto this instance, not the copy, while the times
        // below go into the copy; a later failed check overwrites an earlier one's message.
        if (pageCreateTime == 0 || loadStartTime == 0) {
            checkOverReason = 4;
            errorCode = -1005;
            errorMsg = "no call pageCreate or loadStart," + toString();
            pageErrorTime = System.currentTimeMillis();
            if (MonitorConfig.logEnabled) {
                throw new RuntimeException(errorMsg);
            }
        }

        // check
        if (viewCreateTime < pageCreateTime) {
            checkOverReason = 4;
            errorCode = -1005;
            errorMsg = "view create not after page create," + toString();
            pageErrorTime = System.currentTimeMillis();
            if (MonitorConfig.logEnabled) {
                throw new RuntimeException(errorMsg);
            }
        }
        // Earlier failures set the reason to 4, so this fires only when no check failed and the
        // reason was never set.
        if (checkOverReason == -1) {
            checkOverReason = 4;
            errorCode = -1005;
            errorMsg = "checkOverReason is unset," + toString();
            pageErrorTime = System.currentTimeMillis();
            if (MonitorConfig.logEnabled) {
                throw new RuntimeException(errorMsg);
            }
        }
        if (loadStartTime > System.currentTimeMillis()) {
            checkOverReason = 4;
            errorCode = -1005;
            errorMsg = "loadPageCost illegal," + toString();
            pageErrorTime = System.currentTimeMillis();
            if (MonitorConfig.logEnabled) {
                throw new RuntimeException(errorMsg);
            }
        }


        // For example, pageCreate 1000, viewCreate 1150, onConfigStart 900 and loadStart 1200 give
        // webViewInitTime 150 and requestStartTime 300, so native_requestStart becomes 450.
        long webViewInitTime = viewCreateTime - pageCreateTime; //webview初始化时间
        long requestStartTime = loadStartTime - onConfigStart; //onConfig到load加载之间的时间

        // With the example above and pixelCheckEnd 2000, cost is 1100 and pixelCheckTime is 1250;
        // businessTime is pageFinished minus onConfigStart, or -1 when the page never finished.
        if (checkOverReason == 1) {

            long  cost = pixelCheckEndTime - onConfigStart; //总时间
            if (cost <= 0) {
                checkOverReason = 4;
                errorCode = -1005;
                errorMsg = "loadPageCost illegal," + toString();
                pageErrorTime = System.currentTimeMillis();
                if (MonitorConfig.logEnabled) {
                    throw new RuntimeException(errorMsg);
                }
            }
            newInstance.pixelCheckTime = (int) (webViewInitTime + cost);
            if (pageFinishedTime <= 0) {
                newInstance.businessTime = -1;
            }
            else {
                newInstance.businessTime = (int) (pageFinishedTime-onConfigStart);
                if (newInstance.businessTime < 0){
                    checkOverReason = 4;
                    errorCode = -1005;
                    errorMsg = "businessTime illegal,"+toString();
                    pageErrorTime = System.currentTimeMillis();
                    if (MonitorConfig.logEnabled) {
                        throw new RuntimeException(errorMsg);
                    }
                }
            }
        }
        else if (checkOverReason == 4) { // 失败

            // Uses pageErrorTime, which any failed check above has just set to the current time.
            long  cost = pageErrorTime - onConfigStart; //出错总时间
            if (cost <= 0) {
                checkOverReason = 4;
                errorCode = -1005;
                errorMsg = "loadPageCost illegal," + toString();
                pageErrorTime = System.currentTimeMillis();
                if (MonitorConfig.logEnabled) {
                    throw new RuntimeException(errorMsg);
                }
            }
            newInstance.pixelCheckTime = (int) (webViewInitTime + cost); // 出错时间
            // Unlike pixelCheckTime, this excludes the WebView init time.
            newInstance.businessTime = (int) (pageErrorTime-onConfigStart);
        }
        else {
            // For any other reason, time is measured up to now, and businessTime is clamped at
            // zero.
            long cost = System.currentTimeMillis()-onConfigStart;
            if (cost <= 0) {
                checkOverReason = 4;
                errorCode = -1005;
                errorMsg = "loadPageCost illegal," + toString();
                pageErrorTime = System.currentTimeMillis();
                if (MonitorConfig.logEnabled) {
                    throw new RuntimeException(errorMsg);
                }
            }
            newInstance.pixelCheckTime = (int) (webViewInitTime + cost);
            newInstance.businessTime = (int) Math.max((long) 0,(System.currentTimeMillis()-onConfigStart));
        }

        // extralInfo
        newInstance.putExtraInfo(KEY_NATIVE_REQUEST_START, String.valueOf(requestStartTime+webViewInitTime));
        newInstance.putExtraInfo(KEY_NATIVE_WEBVIEW_INIT_COST, String.valueOf(webViewInitTime));// webViewInit
        // The counter's current value is read through its toString and is not incremented here.
        newInstance.putExtraInfo(KEY_NATIVE_REQUEST_USE_COUNT, String.valueOf(pageUseCount)); // 页面打开次数
        // This reads this instance's errorCode, including failures set above, and putExtraInfo
        // keeps any value the copied map already holds for these keys.
        if (errorCode!=0){
            newInstance.putExtraInfo(KEY_NATIVE_ERROR_CODE, String.valueOf(errorCode));
            newInstance.putExtraInfo(KEY_NATIVE_ERROR_MSG, errorMsg);
        }

        return newInstance;

    }

    @Override
    public String toString() {
        return "PageLoadModel{" +
                "pageType=" + pageType +
                ", businessTime=" + businessTime +
                ", pixelCheckTime=" + pixelCheckTime +
                ", checkOverReason=" + checkOverReason +
                ", tag='" + tag + '\'' +
                ", extralInfo=" + extralInfo +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", loadStartTime=" + loadStartTime +
                ", pageCreateTime=" + pageCreateTime +
                ", viewCreateTime=" + viewCreateTime +
                ", pageFinishedTime=" + pageFinishedTime +
                ", pixelCheckEndTime=" + pixelCheckEndTime +
                ", pageErrorTime=" + pageErrorTime +
                '}';
    }
}
