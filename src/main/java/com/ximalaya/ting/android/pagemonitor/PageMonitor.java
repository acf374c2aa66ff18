/*
 * Tracks one web page load and reports whether its view rendered or stayed blank. Lifecycle calls
 * (onPageCreate, onViewCreate, onPageLoadStart) stamp times into the shared PageLoadModel.
 * startMonitor/startCheck then run a BlankScreenChecker on a static single-thread executor, and
 * the checker answers through onCapture, onTimeout or onError. Every ending path goes through
 * finishMonitor, which uploads through the static upload handlers at most once per instance.
 * Results are also forwarded to the static listeners. Errors are first-wins, keyed on
 * loadModel.errorCode being 0, and monitorDepth lets only the first startCheck run a checker.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.xmutil.log.LogManager;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * a manager to do page monitor
 */

public class PageMonitor implements MonitorCallback {

    /**
     * Static, so shared by every instance; upload() runs each handler on the main thread, and a
     * null list means nothing is uploaded.
     */
    public static List<PageMonitorUploadHandler> uploadHandlers;
    /**
     * Static receivers of forwarded onError, onCapture and onTimeout calls, in list order; null
     * skips notification.
     */
    public static List<MonitorCallback> listeners;

    /**
     * Counts startCheck calls that passed its early returns: 1 means this instance started a
     * checker, above 1 means nested.
     */
    public int monitorDepth = 0;
    /**
     * Once true, finishMonitor returns at once; volatile so a write on one thread is seen by the
     * others.
     */
    public volatile boolean uploaded = false;

    /**
     * Writes the global MonitorConfig.maxInvisibleCount, affecting every monitor, and stores the
     * argument unchanged.
     */
    public static void setPixelCheckInterval(int interval) {
        MonitorConfig.maxInvisibleCount = interval;
    }

    /**
     * Ignores a null info or a null view, and also a view with no visible rect on screen; an empty
     * origin URL falls back to the current URL, which startCheck stores as loadModel.tag for later
     * error matching.
     */
    public void startMonitor(WebPageInfo webPageInfo) {
        if (webPageInfo != null) {
            String originUrl = webPageInfo.getOriginUrl();
            if (TextUtils.isEmpty(originUrl)) {
                originUrl = webPageInfo.getUrl();
            }
            String realOriginUrl = originUrl;

            View realWebView = webPageInfo.webView();
            if (realWebView != null) {
                Rect location = new Rect();
                boolean globalVisible = realWebView.getGlobalVisibleRect(location);
                if (!globalVisible) {
                    LogManager.getInstance().warn("XmPageMonitor", "realWebView not visible！");
                    return;
                }

                // Rejects only from depth 2 on; a repeat start at depth 1 still reaches
                // startCheck, which raises the depth without creating a checker.
                if (isNested()) {
                    LogManager.getInstance().warn("XmPageMonitor", "has monitor one before");
                    return;
                }
                // Held weakly, so the page info is not kept reachable; onErrorReceived treats a
                // cleared reference as an empty URL.
                targetRef = new WeakReference<WebPageInfo>(webPageInfo);
                // Page type 1 is the one startCheck skips when MonitorConfig.captureEnabled is
                // false.
                startCheck(1, webPageInfo.webView(), realOriginUrl, MonitorConfig.defaultMode,
                        MonitorConfig.defaultThreshold);
            }
        }
    }

    /**
     * Order matters: the report is shown first, then setError stops the checker and finishes with
     * reason 4, then listeners hear the checker's own code.
     */
    @Override
    public void onError(int errorCode, String msg) {
        LogManager.getInstance().debug("XmPageMonitor", "onMonitorError:" + errorCode + ",msg:" + msg);
        showReport();
        setError(errorCode, msg);
        notifyError(errorCode, msg);
    }

    @Override
    public void onCapture(TimeSource timeSource) {
        //网页加载白屏检测到结果，非error情况走这里
        LogManager.getInstance().debug("XmPageMonitor", "onResult");
        // finishMonitor replaces checkOverReason only while it is -1, so the 1 set here is kept.
        loadModel.checkOverReason = 1;
        loadModel.pixelCheckEndTime = timeSource.getTimeMillis();
        notifyResult(timeSource);
        // The report waits for a finish or error time; if neither is set yet, onPageLoadFinished
        // shows it later once it sees pixelCheckEndTime, so whichever of the two runs second
        // reports.
        if (loadModel.pageFinishedTime != 0 || loadModel.pageErrorTime != 0) {
        } else {
            return;
        }
        showReport();
    }

    @Override
    public void onTimeout() {
        // Set before finishMonitor(2), so the reason stays 2 even if it was -1.
        loadModel.checkOverReason = 2;
        LogManager.getInstance().debug("XmPageMonitor", "onTimeOut");
        if (MonitorConfig.logEnabled) {
            View realWebView = currentChecker.getView();
            if (realWebView != null && realWebView.getContext() != null && MonitorConfig.targetClass != null) {
                MonitorConfig.defaultBitmap = currentChecker.getSampledBitmap();
                // For example, loadStartTime 1000 and now 6200 give a load_time of 5200 ms.
                long loadTime = System.currentTimeMillis() - loadModel.loadStartTime;
                Intent intent = new Intent(realWebView.getContext(), MonitorConfig.targetClass);
                intent.putExtra("load_time", "检测超时=" + loadTime + ";\n" + currentChecker.getLog());
                realWebView.getContext().startActivity(intent);
            }
        }
        notifyTimeOut();
        finishMonitor(2);
        showReport();
    }

    /**
     * Fills each missing lifecycle time with now; when logEnabled it throws after filling the
     * first missing one, otherwise it logs all of them. startCheck sets loadStartTime beforehand,
     * so the last branch does not fire from there.
     */
    public final void ensureTimestamps() {
        if (loadModel.pageCreateTime == 0) {
            loadModel.pageCreateTime = System.currentTimeMillis();
            if (MonitorConfig.logEnabled) {
                throw new RuntimeException("need call onPageCreate");
            } else {
                LogManager.getInstance().error("XmPageMonitor", "need call onPageCreate ");
            }
        }
        if (loadModel.viewCreateTime == 0) {
            loadModel.viewCreateTime = System.currentTimeMillis();
            if (MonitorConfig.logEnabled) {
                throw new RuntimeException("need call viewCreateTime");
            } else {
                LogManager.getInstance().error("XmPageMonitor", "need call viewCreateTime ");
            }
        }
        if (loadModel.onConfigStart == 0) {
            loadModel.onConfigStart = System.currentTimeMillis();
            if (MonitorConfig.logEnabled) {
                throw new RuntimeException("need call loadStart");
            } else {
                LogManager.getInstance().error("XmPageMonitor", "need call loadStart ");
            }
        }
        if (loadModel.loadStartTime == 0) {
            loadModel.loadStartTime = System.currentTimeMillis();
            if (MonitorConfig.logEnabled) {
                throw new RuntimeException("need call monitor");
            } else {
                LogManager.getInstance().error("XmPageMonitor", "need call monitor ");
            }
        }
    }

    /**
     * Reasons passed in this class: 0 pause/stop, 2 timeout, 3 page finish, 4 error; the first
     * call uploads and later ones do nothing.
     */
    public void finishMonitor(int checkOverReason) {
        if (uploaded) {
            return;
        }
        LogManager.getInstance().warn("XmPageMonitor", "doUpload");
        uploaded = true;
        if (loadModel.checkOverReason == -1) {
            loadModel.checkOverReason = checkOverReason;
        }
        upload();
    }

    /**
     * True only from the second nested startCheck on; it also makes putExtraInfo and addExtraInfo
     * ignore their input.
     */
    public final boolean isNested() {
        return monitorDepth > 1;
    }

    /**
     * One model per instance, written by every callback; upload sends what createUploadData
     * returns.
     */
    public final PageLoadModel loadModel = new PageLoadModel();

    /**
     * Returns without touching monitorDepth when capture is off for type 1 or the URL is empty.
     * Otherwise it fills the model, then configures a checker and submits it to the static
     * executor, which runs checkers from all instances one at a time.
     */
    public void startCheck(int pageType, View realWebView, String originUrl, int mode, float threshold) {
        LogManager.getInstance().debug("XmPageMonitor", "checkBitmap");
        if (pageType == 1 && !MonitorConfig.captureEnabled) {
            LogManager.getInstance().info("XmPageMonitor", "h5 view load check close");
            return;
        }
        if (TextUtils.isEmpty(originUrl)) {
            return;
        }
        if (monitorDepth > 0) {
            //防止多点测量混乱，同一时间只处理一次
            monitorDepth++;
            return;
        } else {
            monitorDepth++;

            loadModel.tag = originUrl;
            loadModel.pageType = pageType;
            if (loadModel.loadStartTime == 0) {
                loadModel.loadStartTime = System.currentTimeMillis();
            }
            ensureTimestamps();
            currentChecker = new BlankScreenChecker(realWebView, this, handler);
            // A pause that arrived before any checker existed stops this one before it is
            // submitted, then clears the flag.
            if (pendingPause) {
                currentChecker.stop();
                pendingPause = false;
            }
            currentChecker.setDebugEnabled(MonitorConfig.logEnabled);
            currentChecker.setMode(mode);
            currentChecker.setThreshold(threshold);
            // Defaults give a 100 ms sleep between samples and a 5000 ms timeout.
            currentChecker.setSleepMillis(pixelCheckCount);
            currentChecker.setTimeoutMillis(pixelCheckTimeout);
            currentChecker.setStartTime(System.currentTimeMillis());

            executor.submit(currentChecker);
        }
    }

    /**
     * Each of the three notify methods forwards to every static listener in order and skips a null
     * list.
     */
    public final void notifyError(int code, String msg) {
        if (listeners != null) {
            for (MonitorCallback listener : listeners) {
                listener.onError(code, msg);
            }
        }
    }

    public final void notifyResult(TimeSource timeSource) {
        if (listeners != null) {
            for (MonitorCallback listener : listeners) {
                listener.onCapture(timeSource);
            }
        }
    }

    public final void notifyTimeOut() {
        if (listeners != null) {
            for (MonitorCallback listener : listeners) {
                listener.onTimeout();
            }
        }
    }

    /**
     * Handlers run on the main thread: directly when already on it, otherwise posted through the
     * main-looper handler.
     */
    public final void upload() {
        //数据上报
        PageLoadModel uploadData = loadModel.createUploadData();
        LogManager.getInstance().warn("XmPageMonitor", "upload:" + uploadData.toString());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (getUploadHandlers() != null) {
                    for (PageMonitorUploadHandler uploadHandler : getUploadHandlers()) {
                        uploadHandler.upload(uploadData);
                    }
                }
            }
        };
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (isMainThread) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public WeakReference<WebPageInfo> targetRef = null;//外面传入的webInfo
    /**
     * Bound to the main looper; handed to each checker and used by upload to post to the main
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BlankScreenChecker currentChecker;

    public boolean enabled = true;
    public boolean pendingPause;//used to cancel check when startCheck not called yet

    public static List<PageMonitorUploadHandler> getUploadHandlers() {
        return uploadHandlers;
    }

    //报错的回调，此处相同报错只上报第一条
    public void onErrorReceived(int code, String msg) {
        LogManager.getInstance().debug("XmPageMonitor", "onMonitorError:" + code + ",msg:" + msg);
        // Only the first error is handled, and only when the target's origin URL (or current URL
        // when no origin is set) equals the monitored URL.
        if (loadModel.errorCode == 0) {
            WebPageInfo target = targetRef != null ? targetRef.get() : null;
            // Uses the same origin-then-URL fallback as startMonitor, so the value can equal
            // loadModel.tag.
            String realOriginUrl = target == null ? "" : (TextUtils.isEmpty(target.getOriginUrl()) ? target.getUrl() : target.getOriginUrl());
            if (loadModel.tag != null && TextUtils.equals(realOriginUrl, loadModel.tag)) {
                showReport();
                notifyError(code, msg);
                // Stored as -1001 with the source code and message folded into the text; listeners
                // still receive the raw code.
                setError(-1001, "code:" + code + ",msg:" + msg);
            }
        }
    }

    //http请求错误
    public void onHttpError(String url, int code, String msg) {
        // Only a failure on the exact monitored URL counts; failing requests for other URLs are
        // ignored. Both listeners and the model get -1000.
        if (loadModel.errorCode == 0) {
            LogManager.getInstance().debug("XmPageMonitor", "onHttpError:" + url + ",httpErrorCode:" + code + ",msg:" + msg);
            if (loadModel.tag != null && TextUtils.equals(url, loadModel.tag)) {
                showReport();
                notifyError(-1000, msg);
                setError(-1000, "onHttpError:" + url + ",httpErrorCode:" + code + ",msg:" + msg);
            }
        }
    }

    //错误通知
    public void onLogError(String msg) {
        LogManager.getInstance().error("XmPageMonitor", "onLogError:" + msg);
        // Records -999 without stopping the checker or finishing; since setError acts only on
        // errorCode 0, later errors then no longer finish the monitor.
        if (loadModel.errorCode == 0) {
            loadModel.errorCode = -999;
            loadModel.errorMsg = msg;
        }
    }

    //------------------------------page life cycle update------------------------------//
    public void onPageCreate() {
        LogManager.getInstance().debug("XmPageMonitor", "onPageCreate");
        // Only the first call stamps the time, but every call bumps the static pageUseCount.
        if (loadModel.pageCreateTime == 0) {
            loadModel.pageCreateTime = System.currentTimeMillis();
        }
        PageLoadModel.pageUseCount.incrementAndGet();
    }

    @JavascriptInterface
    public void putExtraInfo(String info) {
        LogManager.getInstance().debug("XmPageMonitor", "putExtraInfo call:" + info);
        if (TextUtils.isEmpty(info) || isNested()) {
            return;
        }
        Uri uri = Uri.parse(info);
        String queryStr = uri.getEncodedQuery();
        if (TextUtils.isEmpty(queryStr)) {
            return;
        }
        LogManager.getInstance().debug("XmPageMonitor", "useble queryStr:" + queryStr);
        loadModel.putExtraInfo(URLDecoder.decode(queryStr));
    }

    public void onPageFinish() {
        LogManager.getInstance().debug("XmPageMonitor", "onPageFinish");
        if (currentChecker != null && currentChecker.isChecking()){
            currentChecker.stop();
        }
        // Reason 3, unless an earlier value replaced the -1 or an upload already happened.
        finishMonitor(3);
    }

    /**
     * Set only after the report is shown, so early calls can repeat and each one overwrites
     * pageFinishedTime.
     */
    public boolean loadFinished;

    public void onPageLoadFinished() {
        if (loadFinished) {
            return;
        }
        LogManager.getInstance().debug("XmPageMonitor", "onPageLoadFinished");
        loadModel.pageFinishedTime = System.currentTimeMillis();
        // report only once the pixel check has ended or an error was recorded
        if (loadModel.pixelCheckEndTime == 0 && loadModel.pageErrorTime == 0) {
            return;
        }
        loadFinished = true;
        showReport();
    }


    public void onPageLoadStart() {
        LogManager.getInstance().debug("XmPageMonitor", "onPageLoadStart");
        if (loadModel.onConfigStart == 0) {
            loadModel.onConfigStart = System.currentTimeMillis();
        }
    }

    public void onPagePauseFix() {
        LogManager.getInstance().debug("XmPageMonitor", "onPagePauseFix");
        if (currentChecker != null) {
            currentChecker.stop();
        } else {
            // Picked up by startCheck when no checker exists yet.
            pendingPause = true;
        }
        // Uploads now with reason 0, so a later result cannot upload again through finishMonitor.
        finishMonitor(0);
    }

    public void onPageStop() {
        LogManager.getInstance().debug("XmPageMonitor", "onPageStop");
        if (currentChecker != null && currentChecker.isChecking()) {
            currentChecker.stop();
        }
        finishMonitor(0);
    }

    public void onViewCreate() {
        LogManager.getInstance().debug("XmPageMonitor", "onViewCreate");
        if (loadModel.viewCreateTime == 0) {
            loadModel.viewCreateTime = System.currentTimeMillis();
        }
    }

    //------------------------------page life cycle update------------------------------//

    public void addExtraInfo(String key, String value) {
        // Needs a non-empty key and value and is ignored once nested.
        if (isNested() || TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return;
        }
        LogManager.getInstance().debug("XmPageMonitor", "key:" + key + ",value:" + value);
        loadModel.putExtraInfo(key, value);
    }

    /**
     * Acts only when logEnabled: it opens MonitorConfig.targetClass with load time, checker
     * duration and log, then calls upload directly, outside the uploaded flag.
     */
    public final void showReport() {
        if (MonitorConfig.logEnabled) {
            View realWebView = currentChecker.getView();
            if (realWebView != null && realWebView.getContext() != null && MonitorConfig.targetClass != null) {
                MonitorConfig.defaultBitmap = currentChecker.getSampledBitmap();
                long loadTime = System.currentTimeMillis() - loadModel.loadStartTime;
                Intent intent = new Intent(realWebView.getContext(), MonitorConfig.targetClass);
                intent.putExtra("load_time", "页面加载=" + loadTime + ";\n白屏检测=" + currentChecker.getDurationMillis() + ";\n" + currentChecker.getLog());
                realWebView.getContext().startActivity(intent);
            }
            upload();
        }
    }

    /**
     * Only the first error is kept. It stamps pixelCheckEndTime and pageErrorTime together, so a
     * waiting onPageLoadFinished can report, then it stops the checker and finishes with reason 4.
     */
    public final void setError(int code, String msg) {
        //避免多次调用，少上报
        if (loadModel.errorCode == 0) {
            loadModel.checkOverReason = 4;
            loadModel.errorCode = code;
            loadModel.errorMsg = msg;
            loadModel.pixelCheckEndTime = System.currentTimeMillis();
            loadModel.pageErrorTime = System.currentTimeMillis();
            if (currentChecker != null && currentChecker.isChecking()) {
                currentChecker.stop();
            }
            finishMonitor(4);
        }
    }

    public static int pixelCheckCount = 100;//pixel detect sleep interval
    public static int pixelCheckTimeout = 5000;//pixel detect timeout interval

    /**
     * One named worker thread, static, so checks run one after another across all monitors.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "XmPageMonitorExecutor");
        }
    });
}
