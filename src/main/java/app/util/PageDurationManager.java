/*
 * Measures how long a page stays visible and writes the rounded seconds into the params uploaded
 * for that page. onPageEnter records an elapsed-realtime start under the page's unique name, and
 * onPageExit removes it. Each enter therefore pairs with at most one exit, and an exit without a
 * recorded enter does nothing. Visits longer than a day are also reported as an error through the
 * environment.
 */
package app.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

import app.trace.config.TraceApi;
import app.trace.config.TraceEnvironment;

public class PageDurationManager {
    public final boolean debug;
    public final LinkedList pageStack = new LinkedList<>();
    /**
     * Keyed by unique name, so a second enter before an exit overwrites the earlier start time.
     */
    public final Map<String, TraceApi.PageVisit> startTimes = new HashMap<>();

    public PageDurationManager(boolean debug) {
        this.debug = debug;
    }

    public void onPageEnter(String pageSign, String pageUniqueName) {
        if (!TextUtils.isEmpty(pageUniqueName)) {
            // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
            // clock edits do not skew durations.
            startTimes.put(pageUniqueName, new TraceApi.PageVisit(pageSign, SystemClock.elapsedRealtime()));
        }
    }

    public void onPageExit(String pageSign, String pageUniqueName,
                           Map<String, String> uploadSlipPageParams,
                           TraceEnvironment environment, int metaId) {
        if (!TextUtils.isEmpty(pageUniqueName)) {
            TraceApi.PageVisit remove = startTimes.remove(pageUniqueName);
            if (remove != null) {
                long duration = SystemClock.elapsedRealtime() - remove.startTime; // 页面停留时间毫秒
                // Rounds up: 1 ms gives 1 s, 1000 ms gives 1 s and 1001 ms gives 2 s.
                long roundDuration = (long) Math.ceil((double) duration / 1000); // 向上取整后的停留时间秒
                /**
                 * 如果停留时间超过一天，则上报错误监控数据
                 */
                if (environment != null && roundDuration > 24 * 60 * 60) {
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "2");
                        map.put("metaId", "" + metaId);
                        map.put("errorCode", "1003");
                        map.put("message", "duration:" + roundDuration);
                        environment.logInfo("apm", "ubterror", new JSONObject(map).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                log("XMTraceApi : pageExit " + pageSign + "   " + roundDuration);
                // uploadSlipPageParams must be non-null whenever a start time was found.
                uploadSlipPageParams.put("durationTimeV2", roundDuration + "");
            }
        }
    }

    public final void log(String content) {
        if (debug) {
            Logger.log("PageDurationManager : content = " + content);
        }
    }
}
