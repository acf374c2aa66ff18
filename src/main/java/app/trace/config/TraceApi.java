/*
 * Collects user-behaviour tracking events, matches them against a downloaded configuration model
 * and writes the resulting upload records out through the configuration's callback. A process-wide
 * singleton owns one high-priority HandlerThread, and nearly all work reaches it as numbered
 * messages through TraceHandler, which runs a pre-step on the sending thread and then queues the
 * message. Events that arrive before the configuration model is loaded and marked ready are
 * buffered and replayed once it is set. Configuration versions are checked and downloaded with a
 * stepped retry delay, and the app's foreground and background switches produce start-up and
 * background events. setup(context, config) must run before anything else, because most paths read
 * the stored context and TraceConfig.
 */
package app.trace.config;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.SystemServiceManager;
import com.ximalaya.ting.android.xmutil.app.IOnAppStatusChangedListener;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import app.db.EventDb;
import app.event.EventValidator;
import app.time.TimeUtil;
import app.trace.EventFilter;
import app.util.AppUtil;
import app.util.DeviceUtil;
import app.util.HttpUtil;
import app.util.LogManager2;
import app.util.PageDurationManager;
import app.util.TraceEventCodec;
import trace.core.PageTracker;
import trace.core.RequestDeduplicator;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class TraceApi {
    /**
     * Captured once when the class is loaded and passed into every UploadEvent built here, so all
     * events of one process carry the same boot timestamp.
     */
    private static long bootTime = TimeUtil.now();
    private Context context;
    /**
     * The holder class is initialised only on the first getInstance() call, and the JVM's
     * class-init locking makes that creation happen exactly once across threads.
     */
    private static final class InstanceHolder {
        private static TraceApi instance = new TraceApi();
    }
    /**
     * Public override: when true, isTraceActive() returns true even if tracing is switched off
     * locally or in the config, and uploadRawEvent may post to the plain handler.
     */
    public boolean enabled = false;
    boolean traceEnabled = true;
    /**
     * Set false at the start of each config load and true when it finishes, even with a null
     * model; dispatchEvent needs both this and a non-null configModel before it handles events
     * instead of buffering them.
     */
    private boolean ready = false;
    /**
     * Slot 0 counts finished local config loads (loadConfigAsync adds 1 each time), which
     * needUpdate compares with 1; slot 1 is set to 2 when a native version entry arrives in
     * message 49.
     */
    private AtomicIntegerArray configStates = new AtomicIntegerArray(2);
    private boolean uploadParamErr = false;
    private final Object lock = new Object();
    private TraceConfig traceConfig;
    private Handler handler;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private boolean isColdBoot = true;
    private boolean devDebug;
    private boolean uploadDebug;
    private boolean uploadEnabled = true;
    private boolean pageEnabled = true;
    private long lastCheckTime = System.currentTimeMillis();
    private boolean testEnv = false;
    /**
     * Holds PageVisit entries: a "pageview" build appends one and a "pageExit" build removes the
     * newest, giving a last-in-first-out page stack for exit durations.
     */
    private LinkedList pageStack = new LinkedList();
    private ThreadPoolExecutor uploadExecutor;
    private boolean exposeEnabled = true;
    private PageDurationManager netStatus;
    private boolean configReady = true;
    private volatile boolean checkDone = false;
    private volatile ConfigDataModel configModel;
    private long lastSnapshot = 0L;
    /**
     * Events keyed by a page key, taken out one at a time by takeCachedEvent when a non-page
     * exposure arrives for that key.
     */
    private ConcurrentMap eventCache = new ConcurrentHashMap();
    private String cachedConfigKey;
    private Gson gson = new Gson();
    private boolean dbCacheCleared = false;
    private long lastEventTime = -1L;
    private TraceHandler trackHandler;
    /**
     * Buffer for events that arrive before the config model is ready; cacheEvent caps it at 150
     * entries and setConfigModel replays and clears it.
     */
    private CopyOnWriteArrayList pendingEvents;
    private String externalPage = null;
    private boolean appStatusListenerRegistered = false;
    /**
     * Time of the last foreground switch (or listener registration); onBackground subtracts it to
     * get the time spent in the foreground, then resets it to 0.
     */
    private long backgroundTime = 0l;

    public static TraceApi getInstance() {
        return TraceApi.InstanceHolder.instance;
    }

    /**
     * Runs before setup(), so the trace thread and its handler exist from the first getInstance()
     * call; every message sent through trackHandler is processed in order on this one thread.
     */
    private TraceApi() {
        HandlerThread thread = new HandlerThread("xm_trace_event_thread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        this.trackHandler = new TraceHandler(thread.getLooper());
    }

    /**
     * Synchronized with setConfigModel so an event cannot be added while the buffer is being
     * replayed; once 150 events are waiting, further ones are dropped silently.
     */
    private synchronized void cacheEvent(Event event) {
        if (this.pendingEvents == null) {
            this.pendingEvents = new CopyOnWriteArrayList();
        }

        if (this.pendingEvents.size() >= 150) {
            return;
        }

        this.pendingEvents.add(event);
    }

    /**
     * Wraps a Handler bound to the trace thread's Looper. Message codes used here: 1 and 2 carry a
     * config model, 4 a raw Event, 5 a built UploadEvent, 48 a config download result, 49 a
     * version list, 51 a database flush, 52 an exposure, 54 a page push, 55 a parsed external
     * event and 56 a page switch.
     */
    public class TraceHandler {
        private Handler handler;

        public TraceHandler(Looper looper) {
            this.handler = new Handler(looper) {
                public void handleMessage(Message msg) {
                    TraceHandler.this.handleTraceMessage(msg);
                }
            };
        }

        public final Message obtainMessage(int what) {
            return this.handler.obtainMessage(what);
        }

        public final Message obtainArgsMessage(int what, int arg1, int arg2) {
            return this.handler.obtainMessage(what, arg1, arg2);
        }

        public final Message obtainObjMessage(int what, Object obj) {
            return this.handler.obtainMessage(what, obj);
        }

        public final boolean post(Runnable r) {
            return this.handler.post(r);
        }

        public final boolean postDelayed(Runnable r, long delayMs) {
            return this.handler.postDelayed(r, delayMs);
        }

        /**
         * Runs on the caller's thread inside send(), before the message is queued, so trace ids
         * and click bookkeeping reflect the moment of sending rather than the moment the trace
         * thread gets to the message.
         */
        public final void preHandle(Message msg) {
            if (msg == null) return;

            // For built events, trace ids are filled only when the event has a real metaId and no
            // trace id yet, so ids already set by EventBuilder.build() are kept.
            if (msg.what == 5 && msg.obj instanceof UploadEvent) {
                UploadEvent uploadEvent = (UploadEvent)msg.obj;
                if (uploadEvent.metaId != 0 && uploadEvent.ubtTraceId == null) {
                    PageTracker.getInstance().fillEventTrace(uploadEvent);
                }
            } else if (msg.what == 4 && msg.obj instanceof Event) {
                // Raw events are only pre-processed once the config is loaded; before that they
                // pass through untouched and end up in the pending buffer via dispatchEvent.
                if (TraceApi.this.configModel != null && TraceApi.this.ready) {
                    Event event = (Event)msg.obj;
                    if ("clickButton".equals(event.getServiceId())) {
                        event.setServiceId("click");
                    }

                    // Only view clicks (event type 0) with a click or dialogClick service id get
                    // their config match and PageTracker click notification here, ahead of any
                    // later message in the queue.
                    if (event.getEventType() == 0 && ("click".equals(event.getServiceId()) || "dialogClick".equals(event.getServiceId()))) {
                        try {
                            event.findViewTraceConfigAndPackData(TraceApi.this.configModel);
                            PageTracker.getInstance().onClickEvent(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (msg.what == 55 && msg.obj instanceof TraceEventCodec.ParsedEvent) {
                TraceEventCodec.ParsedEvent parsed = (TraceEventCodec.ParsedEvent)msg.obj;
                if (parsed.event != null && parsed.event.metaId != 0) {
                    PageTracker.getInstance().fillEventTrace(parsed.event);
                }
            }

        }

        /**
         * Returns the result of Handler.sendMessage, which is false when the trace thread's looper
         * has quit.
         */
        public final boolean send(Message msg) {
            this.preHandle(msg);
            return this.handler.sendMessage(msg);
        }

        /**
         * Runs only on the trace thread, so the state it touches (configModel, ready, version
         * info) is changed serially with respect to other messages.
         */
        public void handleTraceMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                // Marks the SDK ready whether or not the message carries a model; without a model
                // dispatchEvent still buffers events because configModel stays null.
                case 1: {
                    Object obj = msg.obj;
                    if (!(obj instanceof ConfigDataModel)) {
                        TraceApi.this.ready = true;
                    } else {
                        ConfigDataModel model = ((ConfigDataModel)obj).initLogicPages();
                        TraceApi.this.setConfigModel(model);
                        TraceApi.this.ready = true;
                    }
                    break;
                }

                // Replaces the model (replaying any buffered events through setConfigModel)
                // without changing the ready flag.
                case 2: {
                    Object obj = msg.obj;
                    if (obj instanceof ConfigDataModel) {
                        ConfigDataModel model = ((ConfigDataModel)obj).initLogicPages();
                        TraceApi.this.setConfigModel(model);
                    }
                    break;
                }

                case 4: {
                    Object obj = msg.obj;
                    if (obj instanceof Event) {
                        Event event = (Event)obj;
                        TraceApi.this.dispatchEvent(event);
                    }
                    break;
                }

                case 5: {
                    Object obj = msg.obj;
                    if (obj instanceof UploadEvent) {
                        UploadEvent event = (UploadEvent)obj;
                        TraceApi.this.saveAndUpload(event);
                    }
                    break;
                }

                // Result of a config file download: code 0 is success. On success a non-polling
                // result applies the new model and stores the version both in memory and on disk,
                // while a polling result goes to RnConfigStore; either way the retry counter is
                // reset.
                case 48: {
                    Object obj = msg.obj;
                    if (obj instanceof TraceConfigLoader.ConfigRequest) {
                        TraceConfigLoader.ConfigRequest device = (TraceConfigLoader.ConfigRequest)obj;
                        if (device.code == 0) {
                            if (!device.polling) {
                                if (device.model != null) {
                                    // 数据配置下载成功后，更新配置
                                    TraceApi.this.setConfigModel(device.model.initLogicPages());
                                    TraceApi.this.traceConfig.setCurrentVersion(device.versionInfo);
                                    TraceApi.this.traceConfig.saveVersion(TraceApi.this.getContext(), device.versionInfo);
                                }
                            } else {
                                RnConfigStore.getInstance().onRnConfigDownloaded(device.versionInfo);
                            }

                            RetryBackoff.getInstance().reset();
                        } else {
                            // A failed non-polling download bumps the retry count and schedules
                            // mode 2, which re-downloads the current version info; a failed
                            // polling download is only reported, never retried.
                            if (!device.polling) {
                                RetryBackoff.getInstance().increaseRetry();
                                RetryBackoff.getInstance().scheduleRetry(2);

                                Map metrics = new HashMap();
                                metrics.put("os", "" + device.versionInfo.getBundle());
                                metrics.put("result", device.code + "， isRn:" + device.polling);
                                if (!TextUtils.isEmpty(device.versionInfo.bundleVersion)) {
                                    metrics.put("version", device.versionInfo.bundleVersion);
                                }

                                metrics.put("errMsg", device.errMsg);
                                metrics.put("cid", device.versionInfo.cid);
                                if (!TextUtils.isEmpty(device.url)) {
                                    metrics.put("value", device.url);
                                }

                                metrics.put("localCid", TraceApi.this.traceConfig.getCid());
                                TraceApi.this.traceConfig.getCallback().report("download", "traceConfig", metrics);
                            } else {
                                Map metrics = new HashMap();
                                metrics.put("os", "" + device.versionInfo.getBundle());
                                metrics.put("result", device.code);
                                if (!TextUtils.isEmpty(device.versionInfo.bundleVersion)) {
                                    metrics.put("version", device.versionInfo.bundleVersion);
                                }

                                metrics.put("errMsg", device.errMsg);
                                metrics.put("cid", device.versionInfo.cid);
                                if (!TextUtils.isEmpty(device.url)) {
                                    metrics.put("value", device.url);
                                }

                                TraceApi.this.traceConfig.getCallback().report("download", "traceConfig", metrics);
                            }
                        }
                    }
                    break;
                }

                // Expects {success flag, OsInfo, VersionInfos}; any other array length is ignored.
                // A failed request for the native type schedules mode 1, which asks for the
                // version list again.
                case 49: {
                    Object[] array = (Object[])msg.obj;
                    if (array.length != 3) {
                        return;
                    }

                    boolean success = (Boolean)array[0];
                    ConfigInfo.OsInfo osInfo = (ConfigInfo.OsInfo)array[1];
                    ConfigInfo.VersionInfos versionInfos = null;
                    if (success) {
                        Object object = array[2];
                        if (object != null) {
                            versionInfos = (ConfigInfo.VersionInfos)object;
                        }
                    }

                    ConfigInfo.VersionInfos response = versionInfos;
                    if (!success && osInfo.type == ConfigInfo.TYPE_NATIVE) {
                        RetryBackoff.getInstance().increaseRetry();
                        RetryBackoff.getInstance().scheduleRetry(1);
                    }

                    // A missing response or empty data list ends here before reset(), so the retry
                    // count raised just above is kept for the next delay.
                    if (response == null || response.data == null) {
                        return;
                    }

                    RetryBackoff.getInstance().reset();
                    Iterator<ConfigInfo.VersionInfo> iterator = response.data.iterator();
                    // Native entries mark slot 1 of configStates and trigger a download only when
                    // needUpdate says the local copy is stale; RN entries are stored per bundle
                    // and written out once by flush() after the loop.
                    while(iterator.hasNext()) {
                        ConfigInfo.VersionInfo info = (ConfigInfo.VersionInfo)iterator.next();
                        if (info.type == ConfigInfo.TYPE_NATIVE) {
                            TraceApi.this.configStates.set(1, 2);
                            if (TraceApi.this.needUpdate(info)) {
                                TraceApi.this.downloadVersion(info);
                            }
                        } else if (info.type == ConfigInfo.TYPE_RN) {
                            RnConfigStore.getInstance().putVersion(info.getBundle(), info);
                        }
                    }

                    RnConfigStore.getInstance().flush();
                    break;
                }

                case 50: {
                    TraceApi.this.applyStartUp(false, 0);
                    break;
                }

                // Flushes and clears the on-disk event cache; exceptions are logged rather than
                // thrown so the trace thread's looper keeps running.
                case 51: {
                    try {
                        TraceApi.this.clearDbCache();
                    } catch (Exception e) {
                        DeviceUtil.logException(e);
                    }

                    return;
                }

                // Exposure events are handled directly, bypassing the readiness check in
                // dispatchEvent, and their failures are only logged.
                case 52: {
                    Object obj = msg.obj;
                    if (obj instanceof Event) {
                        Event event = (Event)obj;

                        try {
                            TraceApi.this.handleExposure(event);
                        } catch (Exception e) {
                            DeviceUtil.logException(e);
                        }
                    }
                    break;
                }

                case 54: {
                    PageTracker.getInstance().pushPage(msg.obj);
                    break;
                }

                // Notifies PageTracker of the parsed event, then hands the callback the
                // re-serialised form of the whole parsed object.
                case 55: {
                    Object obj = msg.obj;
                    if (obj instanceof TraceEventCodec.ParsedEvent) {
                        TraceEventCodec.ParsedEvent pe = (TraceEventCodec.ParsedEvent)obj;
                        if (pe.event != null) {
                            PageTracker.getInstance().onUploadEvent(pe.event);
                        }

                        if (TraceApi.this.traceConfig != null) {
                            TraceApi.this.traceConfig.getCallback().setDeviceId(TraceEventCodec.serialize(pe));
                        }
                    }
                    break;
                }

                case 56: {
                    if (msg.obj instanceof String) {
                        PageTracker.getInstance().switchPage((String)msg.obj);
                    }
                }
            }

        }
    }

    public interface TraceDelegate {
    }

    /**
     * Process-wide retry counter for config fetches. The delay grows with the count: 1 gives 2
     * minutes, 2 gives 4, 3 gives 8 and 4 or more gives 20; for example a count of 3 yields 8 × 60
     * × 1000 = 480,000 ms.
     */
    private static class RetryBackoff {
        private static RetryBackoff instance = new RetryBackoff();
        private int attempt = 0;
        private int retryCount = 0;

        public void increaseRetry() {
            ++this.retryCount;
        }

        public void resetRetryCount() {
            this.retryCount = 0;
        }

        private long getRetryDelay() {
            long delayMs = 0L;
            // A zero or negative count means no failure is pending, so the 0 delay makes
            // scheduleRetry post nothing.
            if (this.retryCount <= 0) {
                return delayMs;
            }

            if (this.retryCount == 1) {
                delayMs = 1000 * 60 * 2L;
            } else if (this.retryCount == 2) {
                delayMs = 1000 * 60 * 4L;
            } else if (this.retryCount == 3) {
                delayMs = 1000 * 60 * 8L;
            } else {
                delayMs = 1000 * 60 * 20L;
            }

            return delayMs;
        }

        /**
         * Callers call increaseRetry() first, so the first failure waits 2 minutes. The mode is
         * stored in a shared field and read when the runnable fires, so if several retries are
         * pending they all use the mode of the latest call.
         */
        public void scheduleRetry(int attempt) {
            this.attempt = attempt;
            if (TraceApi.getInstance().getTrackHandler() != null) {
                long delayMs = this.getRetryDelay();
                if (delayMs != 0L) {
                    TraceApi.getInstance().getTrackHandler().postDelayed(new Runnable() {
                        public void run() {
                            // The retry is skipped when the device is offline at run time; nothing
                            // reschedules it here, so the next attempt depends on another failure
                            // or request.
                            if (DeviceUtil.isNetworkAvailable(TraceApi.getInstance().getContext())) {
                                if (RetryBackoff.this.attempt == 1) {
                                    TraceApi.getInstance().downloadOsInfos(new ConfigInfo.OsInfo[]{new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, TraceApi.getInstance().getTraceConfig().getAppName(), null)});
                                } else {
                                    TraceApi.getInstance().downloadVersion(TraceApi.getInstance().getTraceConfig().getVersionInfo());
                                }

                            }
                        }
                    }, delayMs);
                }

            }
        }

        public void reset() {
            this.resetRetryCount();
        }

        public static RetryBackoff getInstance() {
            return instance;
        }
    }

    public String getExternalPage() {
        return this.externalPage;
    }

    public TraceDelegate getTraceDelegate() {
        return null;
    }

    public Context getContext() {
        return this.context;
    }

    public TraceHandler getTrackHandler() {
        return this.trackHandler;
    }

    public boolean isUploadEnabled() {
        return this.uploadEnabled;
    }

    public int getConfigVersion() {
        return this.traceConfig.getConfigVersion();
    }

    public TraceConfig getTraceConfig() {
        return this.traceConfig;
    }

    public Gson getGson() {
        return this.gson;
    }

    /**
     * Only a valid version that differs from the current one is saved; the event database is then
     * cleared so events stored under the old version are not flushed later.
     */
    public void switchConfigVersion(int version) {
        if (this.traceConfig != null && this.traceConfig.isValidVersion(version) && version != this.traceConfig.getConfigVersion()) {
            this.traceConfig.saveConfigVersion(this.getContext(), version);
            EventDb.getInstance(this.context).clear();
        }
    }

    /**
     * Order matters: the app-status listener is registered (and a start-up event sent) before the
     * config load begins, so that event is buffered or handled once the model arrives.
     * Initialization is marked complete only at the end.
     */
    public void initTrace(Context context) {
        LogManager2.info("XMTraceApi", "init start");
        this.checkPageConfig(this.traceConfig);
        this.registerAppStatusListener();
        this.loadConfigAsync();
        ScreenMetrics.init(context);
        this.traceEnabled = true;
        // On a normal start the database is flushed once, until the "clear_db_cache" flag is set
        // by clearDbCache; after an app upgrade the flag is reset to false so the next normal
        // start flushes again.
        if (!this.traceConfig.isAppUpgraded()) {
            this.dbCacheCleared = TraceConfig.getBoolean(context, "clear_db_cache", false);
            if (!this.dbCacheCleared) {
                this.trackHandler.send(this.trackHandler.obtainMessage(51));
            }
        } else {
            TraceConfig.saveBoolean(context, "clear_db_cache", false);
        }

        this.initialized.set(true);
        LogManager2.info("XMTraceApi", "init finish");
    }

    /**
     * An SDK version of 30 or more is reused as the upload interval, e.g. 45 sets an interval of
     * 45; 29 or less leaves the configured interval alone.
     */
    private void checkPageConfig(TraceConfig config) {
        if (config != null) {
            int pageConfigVersion = config.getCallback().getSdkVersion();
            if (pageConfigVersion >= 30) {
                config.setUploadInterval(pageConfigVersion);
            }

        }
    }

    /**
     * Does nothing before initialization. init with background turns tracing on when either the
     * local flag or the config flag is off; init without background leaves both as they are; no
     * init turns tracing off. Whenever tracing ends up off, buffered events are discarded.
     */
    public void updateTraceState(boolean init, boolean background) {
        if (this.isInitialized()) {
            if (init && background) {
                if ((!this.traceEnabled || !this.traceConfig.isTraceEnabled()) && (!this.traceEnabled || !this.traceConfig.isTraceEnabled())) {
                    this.traceConfig.setTraceEnabled(true);
                    this.postTraceEnabled(true);
                }

                this.traceEnabled = true;
            } else if (!init) {
                if (this.traceEnabled && this.traceConfig.isTraceEnabled()) {
                    this.traceConfig.setTraceEnabled(false);
                    this.postTraceEnabled(false);
                }

                this.traceEnabled = false;
            }

            if (!this.traceEnabled) {
                this.clearPendingEvents();
            }
        }
    }

    private void clearPendingEvents() {
        if (this.pendingEvents != null) {
            this.pendingEvents.clear();
        }
    }

    public boolean isInitialized() {
        return this.initialized.get();
    }

    /**
     * Persists the flag; turning it on reruns initTrace, which reloads the config and sends
     * another start-up event.
     */
    private void setTraceEnabledInternal(boolean enabled) {
        traceEnabled = enabled;
        TraceConfig.saveTraceEnabled(this.context, enabled);
        if (!enabled) {
            return;
        }

        this.initTrace(this.context);
    }

    /**
     * The switch is applied on the UI thread, so the caller returns before the new state and the
     * reinitialisation take effect.
     */
    private void postTraceEnabled(final boolean isEnabled) {
        AppUtil.runOnUiThread(new Runnable() {
            public void run() {
                TraceApi.this.setTraceEnabledInternal(isEnabled);
            }
        });
    }

    /**
     * The app key survives repeated setup calls: a config with an empty key gets the key cached
     * from an earlier call, and a non-empty key replaces the cache. Every early return still marks
     * the SDK initialized, so isInitialized() is true after any setup call.
     */
    public void setup(Context context, TraceConfig traceConfig) {
        this.context = context;
        boolean debuggable = this.testEnv = DeviceUtil.isDebuggable(context);
        this.netStatus = new PageDurationManager(debuggable);
        this.traceConfig = traceConfig;
        if (TextUtils.isEmpty(traceConfig.getAppKey())) {
            traceConfig.setAppKey(this.cachedConfigKey);
        } else {
            this.cachedConfigKey = traceConfig.getAppKey();
        }

        this.isColdBoot = true;
        PageTracker.getInstance().setUbtSourceMetaIds(traceConfig.getPageConfig());
        if (!(this.traceEnabled = this.checkConfigLoaded())) {
            this.initialized.set(true);
            this.traceEnabled = false;
            return;
        }

        // Tracing is only started when the callback reports debug mode; otherwise setup stops here
        // with tracing off and no config loaded.
        traceConfig.setTraceEnabled(traceConfig.getCallback().isDebug());
        if (!traceConfig.isTraceEnabled()) {
            this.traceEnabled = false;
            this.initialized.set(true);
            return;
        }

        this.initTrace(context);
        this.traceConfig.updateProcessName(AppUtil.getProcessName(), false);
    }

    /**
     * Clears ready first so events arriving during the load are buffered. When called on the main
     * thread the file load is moved to the trace thread; from any other thread it runs inline on
     * the caller.
     */
    private void loadConfigAsync() {
        ready = false;
        Runnable runnable = new Runnable() {
            public void run() {
                ConfigDataModel model = TraceConfigLoader.loadConfig(TraceApi.this.traceConfig, TraceApi.this.context);
                // Counted before the model is applied, so needUpdate sees slot 0 equal to 1 after
                // the first load even when the loaded model is null.
                TraceApi.this.configStates.addAndGet(0, 1);
                if (model != null) {
                    model.initLogicPages();
                }

                TraceApi.this.setConfigModel(model);
                TraceApi.this.ready = true;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (this.getTrackHandler() != null) {
                this.getTrackHandler().post(runnable);
            }
        } else {
            runnable.run();
        }
    }

    /**
     * Until checkDone is set, warns at most once every 10,000 ms, and only in a debuggable build,
     * that the config update check has not been started.
     */
    private void checkTimeout() {
        if (!this.checkDone) {
            long now = System.currentTimeMillis();
            if (now - this.lastCheckTime > 10000L) {
                this.lastCheckTime = now;
                if (this.isTestEnv()) {
                    AppUtil.showToast(this.context, "SDK还没调用配置文件检测更新，请检查checkTrace()方法是否已调用");
                }
            }

        }
    }

    public boolean isTestEnv() {
        return this.testEnv;
    }

    /**
     * True when both the local flag and the config flag are on; otherwise falls back to the public
     * enabled override.
     */
    public boolean isTraceActive() {
        if (this.traceEnabled && this.traceConfig != null && this.traceConfig.isTraceEnabled()) {
            return true;
        } else {
            return this.enabled;
        }
    }

    public boolean isDevDebug() {
        return this.devDebug;
    }

    public boolean isUploadDebug() {
        return this.uploadDebug;
    }

    /**
     * Double-checked creation under lock. The pool has no core threads and at most one worker with
     * an unbounded queue, so uploads run one at a time in submission order and the worker ends
     * when idle.
     */
    private void ensureUploadExecutor() {
        if (this.uploadExecutor == null) {
            synchronized(this.lock) {
                if (this.uploadExecutor == null) {
                    this.uploadExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "上传埋点数据线程");
                        }
                    });
                }

            }
        }
    }

    void submitUpload(UploadEvent event) {
        this.ensureUploadExecutor();
        this.uploadExecutor.execute(new UploadTask(event));
    }

    private boolean checkConfigLoaded() {
        return this.traceConfig.getCallback().isEnabled();
    }

    /**
     * In upload-debug mode the raw JSON is parsed and sent straight over HTTP, but only when its
     * metaId is non-zero; a parse error is printed and the event dropped.
     */
    public void uploadRawEvent(String meta) {
        if (this.enabled && this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(3, meta));
        }

        if (this.uploadDebug) {
            try {
                UploadEvent metaObj = (UploadEvent)(new Gson()).fromJson(meta, UploadEvent.class);
                if (metaObj.metaId != 0) {
                    this.submitUpload(metaObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null context is ignored; otherwise the RN config store is initialised before the
     * TraceConfig, if any, gets the context.
     */
    public void attachContext(Context context) {
        if (context != null) {
            RnConfigStore.getInstance().init(context);
            if (this.traceConfig != null) {
                this.traceConfig.attachContext(context);
            }

        }
    }

    /**
     * startTime is taken from SystemClock.elapsedRealtime(), so durations computed from it are not
     * affected by wall-clock changes.
     */
    public static class PageVisit {
        public String pageName;
        public long startTime;

        public PageVisit(String pageName, long pageStartTime) {
            this.pageName = pageName;
            this.startTime = pageStartTime;
        }
    }

    /**
     * Builds one UploadEvent from a service id, a metaId and string params. lastVisit and visits
     * are static, so page-visit state is shared by every builder in the process.
     */
    public static class EventBuilder {
        private static PageVisit lastVisit;
        private int metaId = -1;
        private String serviceId;
        private String previousPage;
        private String eventName;
        private boolean localCache = false;
        private List propsM;
        private List greses;
        private boolean isUbtSource;
        private boolean shouldClearPrevSource;
        private boolean uploadAtOnce = false;
        private int startType = 6;
        /**
         * Maps a page name to its latest pageview visit; pageExit removes the entry and uses it
         * for the duration when the page stack is empty.
         */
        private static ConcurrentMap visits = new ConcurrentHashMap();

        private Map params = new HashMap();

        public EventBuilder() {
            this(-1, (String)null);
        }

        public EventBuilder(int metaId, String serviceId) {
            this.metaId = metaId;
            this.serviceId = serviceId;
        }

        public EventBuilder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public EventBuilder setMetaId(int metaId) {
            this.metaId = metaId;
            return this;
        }

        /**
         * Pairs with a null key or value are dropped silently, so callers can pass optional values
         * without checking.
         */
        public EventBuilder put(String k, String v) {
            if (k != null && v != null) {
                this.params.put(k, v);
            }

            return this;
        }

        /**
         * Takes an ampersand-separated, URL-encoded string; for "currPage=a&srcModule=b" it sets
         * the external previous page to "a" and the source module to "b". The seq value is parsed
         * only to check it is a number, and a bad one is reported through the catch block.
         */
        public static void setH5TrackInfo(String data) {
            if (!TextUtils.isEmpty(data)) {
                String currPage = null;
                String srcModule = null;
                try {
                    data = AppUtil.decodeUrlSafely(data);
                    String[] params = data.split("&");
                    int length = params.length;

                    for(int index = 0; index < length; ++index) {
                        String param = params[index];
                        if (param.startsWith("currPage=")) {
                            currPage = param.substring("currPage=".length());
                        } else if (param.startsWith("srcModule=")) {
                            srcModule = param.substring("srcModule=".length());
                        } else if (param.startsWith("seq=")) {
                            Long.valueOf(param.substring("seq=".length()));
                        }
                    }
                } catch (Throwable e) {
                    TraceConfig config = TraceApi.getInstance().getTraceConfig();
                    Map metrics = new HashMap();
                    metrics.put("result", "data : " + data);
                    metrics.put("errMsg", "setH5TackInfo err : " + e.getMessage());
                    metrics.put("cid", config.getCid());
                    metrics.put("localCid", config.getCid());
                    TraceConfigLoader.reportTrace(config, metrics);
                }

                // Values parsed before a failure are still applied, and the source module is
                // always overwritten, with null when no srcModule pair was present.
                if (currPage != null) {
                    Event.setExternalPrePageStr(currPage);
                }

                Event.setSrcModuleStr(srcModule);
            }
        }

        /**
         * Start type 6 marks a cold start (fromBack "0") and 7 a return from background (fromBack
         * "1"); any other type adds no fromBack param.
         */
        public EventBuilder startUp(int startType) {
            this.serviceId = "startUp";
            this.metaId = 1050;
            this.startType = startType;
            if (startType == 6) {
                this.params.put("fromBack", "0");
            } else if (startType == 7) {
                this.params.put("fromBack", "1");
            }

            this.params.put("install_time", AppUtil.getFirstInstallTime(TraceApi.getInstance().getContext()));
            return this;
        }

        /**
         * Leaves empty maps and maps that already carry a logSource untouched; otherwise tags the
         * event "Ad" only when isAd is exactly "true", and "mainApp" in all other cases.
         */
        private void addLogSource(Map params) {
            if (params != null && !params.isEmpty()) {
                if (!params.containsKey("logSource")) {
                    if (params.containsKey("isAd") && "true".equals(params.get("isAd"))) {
                        params.put("logSource", "Ad");
                    } else {
                        params.put("logSource", "mainApp");
                    }

                }
            }
        }

        /**
         * Prefers the page of the last pageview built in this process over Event's current page,
         * and yields "" if that lookup throws.
         */
        private String getCurrentPage() {
            try {
                return lastVisit != null ? lastVisit.pageName : Event.getCurrPageStr();
            } catch (Throwable e) {
                DeviceUtil.logException(e);
                return "";
            }
        }

        /**
         * Besides returning the last visited page, records it as Event's external previous page.
         */
        private String getLastVisitPage() {
            if (lastVisit != null) {
                Event.setExternalPrePageStr(lastVisit.pageName);
                return lastVisit.pageName;
            } else {
                return "";
            }
        }

        public static String getSrcModule() {
            return Event.getSrcModuleStr();
        }

        public EventBuilder setUploadAtOnce() {
            this.uploadAtOnce = true;
            return this;
        }

        /**
         * A missing service id or a metaId of 0 or below throws in debuggable builds and returns
         * null in release builds, so callers of build() must handle null.
         */
        public UploadEvent build() {
            if (TextUtils.isEmpty(this.serviceId)) {
                if (DeviceUtil.isDebuggable(TraceApi.getInstance().getContext())) {
                    throw new NullPointerException("埋点创建失败 serviceId 不能为空！");
                } else {
                    return null;
                }
            } else if (this.metaId <= 0) {
                if (DeviceUtil.isDebuggable(TraceApi.getInstance().getContext())) {
                    throw new NullPointerException("埋点创建失败 metaId 不能是小于等于0 的数字！");
                } else {
                    return null;
                }
            } else {
                EventValidator.validate(this.metaId, null, this.params);
                if ("clickButton".equals(this.serviceId)) {
                    this.serviceId = "click";
                }

                String service = this.serviceId;
                switch(service) {
                    // Page name precedence is the previous page set on the builder, then the
                    // currPage param, then the newest stack entry, then the current page.
                    case "pageExit": {
                        // pollLast removes the tail while pageview appends with add, so an exit
                        // takes the most recent open visit.
                        TraceApi.PageVisit stackVisit = (TraceApi.PageVisit)TraceApi.getInstance().pageStack.pollLast();
                        String pageName = this.previousPage;
                        if (TextUtils.isEmpty(pageName)) {
                            pageName = (String)this.params.get("currPage");
                            if (TextUtils.isEmpty(pageName)) {
                                if (stackVisit != null) {
                                    pageName = stackVisit.pageName;
                                } else {
                                    pageName = this.getCurrentPage();
                                }
                            }
                        }

                        if (TraceApi.getInstance().netStatus != null) {
                            TraceConfig config = TraceApi.getInstance().getTraceConfig();
                            TraceApi.getInstance().netStatus.onPageExit(pageName, this.eventName, this.params, config != null ? TraceApi.getInstance().getTraceConfig().getCallback() : null, this.metaId);
                        }

                        if (TextUtils.isEmpty(this.previousPage)) {
                            this.previousPage = stackVisit != null ? stackVisit.pageName : this.getCurrentPage();
                        }

                        if (this.previousPage != null) {
                            TraceApi.PageVisit removed = (TraceApi.PageVisit)visits.remove(this.previousPage);
                            if (stackVisit == null) {
                                stackVisit = removed;
                            }

                            // Duration is rounded up to whole seconds, e.g. a visit started at
                            // elapsed 10,000 ms and left at 12,500 ms gives ceil(2.5) = 3; a
                            // caller-supplied durationTime is never overwritten, and with no visit
                            // found it is "0".
                            if (stackVisit != null && !this.params.containsKey("durationTime")) {
                                long durationTime = (long)Math.ceil((SystemClock.elapsedRealtime() - stackVisit.startTime) / 1000.0D);
                                this.params.put("durationTime", "" + durationTime);
                            } else if (!this.params.containsKey("durationTime")) {
                                this.params.put("durationTime", "0");
                            }

                            if (TextUtils.isEmpty((CharSequence)this.params.get("currPage"))) {
                                this.params.put("currPage", this.previousPage);
                            }
                        } else {
                            // If no page name can be found at all, no pageExit event is built.
                            return null;
                        }
                        break;
                    }
                    // Exposure events get the current page if none was given, a log source, and
                    // the local-cache flag from "isLocalCache" before the deduplicator filters the
                    // params.
                    case "exposure": {
                        if (TextUtils.isEmpty((String)this.params.get("currPage"))) {
                            String page = app.trace.PageTracker.getCurrentPageName();
                            this.params.put("currPage", page);
                        }

                        this.addLogSource(this.params);
                        if (!this.localCache && this.params.containsKey("isLocalCache")) {
                            this.localCache = "true".equals(this.params.get("isLocalCache"));
                        }

                        RequestDeduplicator.getInstance(TraceApi.getInstance().getContext()).filterDuplicate(this.localCache, this.metaId, this.params);
                        break;
                    }
                    case "slipPage": {
                        if (TextUtils.isEmpty((String)this.params.get("currPage"))) {
                            String currPage = app.trace.PageTracker.getCurrentPageName();
                            this.params.put("currPage", currPage);
                        }

                        this.addLogSource(this.params);
                        if (!this.localCache && this.params.containsKey("isLocalCache")) {
                            this.localCache = "true".equals(this.params.get("isLocalCache"));
                        }

                        RequestDeduplicator.getInstance(TraceApi.getInstance().getContext()).filterDuplicate(this.localCache, this.metaId, this.params);
                        break;
                    }
                    // Clicks also record their currModule in Event so later events can refer to
                    // it.
                    case "click":
                        if (TextUtils.isEmpty((String)this.params.get("currPage"))) {
                            this.params.put("currPage", app.trace.PageTracker.getCurrentPageName());
                        }

                        Event.saveCurrModule((String)this.params.get("currModule"));
                        this.addLogSource(this.params);
                        RequestDeduplicator.getInstance(TraceApi.getInstance().getContext()).normalizeRequestId(this.params);
                        break;
                    case "dialogClick":
                        this.addLogSource(this.params);
                        RequestDeduplicator.getInstance(TraceApi.getInstance().getContext()).normalizeRequestId(this.params);
                        break;
                    case "playDrog":
                        this.addLogSource(this.params);
                        RequestDeduplicator.getInstance(TraceApi.getInstance().getContext()).normalizeRequestId(this.params);
                        break;
                    case "scrollDepth":
                        this.addLogSource(this.params);
                        RequestDeduplicator.getInstance(TraceApi.getInstance().getContext()).normalizeRequestId(this.params);
                        break;
                    case "tabView":
                        this.addLogSource(this.params);
                        RequestDeduplicator.getInstance(TraceApi.getInstance().getContext()).normalizeRequestId(this.params);
                        break;
                    // Records the page twice: on the page stack for the next pageExit and in the
                    // visits map. prevPage first takes the last built pageview and is then
                    // replaced by PageTracker's previous page when that is not empty.
                    case "pageview": {
                        this.params.put("pageShowNum", "1");
                        String currentPage = (String)this.params.get("currPage");
                        TraceApi.getInstance().pageStack.add(new TraceApi.PageVisit(currentPage, SystemClock.elapsedRealtime()));
                        if (TraceApi.getInstance().netStatus != null) {
                            TraceApi.getInstance().netStatus.onPageEnter(currentPage, this.eventName);
                        }

                        app.trace.PageTracker.trackPage(currentPage);
                        this.params.put("prevPage", this.getLastVisitPage());

                        String prevPage = app.trace.PageTracker.getPreviousPageName();
                        if (!TextUtils.isEmpty(prevPage)) {
                            this.params.put("prevPage", prevPage);
                        }

                        String lastPage = app.trace.PageTracker.getParentPageName();
                        if (!TextUtils.isEmpty(lastPage)) {
                            this.params.put("lastPage", lastPage);
                        }

                        String prevModule = getSrcModule();
                        if (prevModule != null) {
                            this.params.put("prevModule", prevModule);
                        }

                        TraceApi.PageVisit visit = new TraceApi.PageVisit(currentPage, SystemClock.elapsedRealtime());
                        // A null page is still pushed onto the stack but not put into visits,
                        // since ConcurrentHashMap rejects null keys.
                        if (currentPage != null) {
                            visits.put(currentPage, visit);
                        }
                        lastVisit = visit;
                        break;
                    }
                    default:
                        break;
                }

                // Applies to every service type: an event without currPage gets the current page,
                // or "" if that lookup fails.
                if (TextUtils.isEmpty((CharSequence)this.params.get("currPage"))) {
                    this.params.put("currPage", this.getCurrentPage());
                }

                TraceConfig traceConfig = TraceApi.getInstance().getTraceConfig();
                // Without a TraceConfig the event is stamped with config id 0.
                int configCid = traceConfig != null ? traceConfig.getCid() : 0;
                UploadEvent event = new UploadEvent(this.serviceId, TimeUtil.now(), 0, this.metaId, this.params, true, TraceApi.bootTime, this.greses, ScreenMetrics.nextSeq(), configCid);
                event.propsM = this.propsM;
                event.isUbtSource = this.isUbtSource;
                event.shouldClearPrevSource = this.shouldClearPrevSource;
                PageTracker.getInstance().fillEventTrace(event);
                return event;
            }

        }

        public void send() {
            this.dispatch(this.build());
        }

        /**
         * Drops null events and events created while tracing is inactive. Cold start-ups (type 6)
         * and events marked by setUploadAtOnce are flagged for immediate upload, then queued as
         * message 5 for saveAndUpload on the trace thread.
         */
        public void dispatch(UploadEvent event) {
            if (event != null && TraceApi.getInstance() != null && TraceApi.getInstance().isTraceActive() && TraceApi.getInstance().getTrackHandler() != null) {
                if ("startUp".equals(event.serviceId) && this.startType == 6) {
                    event.setUploadAtOnce(true);
                }

                if (this.uploadAtOnce) {
                    event.setUploadAtOnce(true);
                }

                TraceApi.getInstance().getTrackHandler().send(TraceApi.getInstance().getTrackHandler().obtainObjMessage(5, event));
            }
        }
    }

    /**
     * Posts the event as JSON to the configured upload URL with its metaId as a query parameter
     * ("null" when the event is null); IOExceptions are logged and the event is not retried.
     */
    public class UploadTask implements Runnable {
        private UploadEvent event;

        public UploadTask(UploadEvent event) {
            this.event = event;
        }

        public void run() {
            try {
                StringBuilder builder = new StringBuilder().append(TraceApi.this.traceConfig.getUploadUrl()).append("?metaId=");
                UploadEvent uploadEvent = this.event;
                HttpUtil.postJson(builder.append(uploadEvent != null ? (Object) Integer.valueOf(uploadEvent.metaId) : "null").toString(),
                        new Gson().toJson(this.event), TraceApi.this.traceConfig.getCallback());
            } catch (IOException e) {
                DeviceUtil.logException(e);
            }
        }
    }

    /**
     * Each call sends a start-up event (unless the config says to skip it) and restarts the
     * foreground clock, but the listener itself is registered only once per process.
     */
    private void registerAppStatusListener() {
        XmAppHelper.getApplication();
        if (this.traceConfig == null || !this.traceConfig.isSkipStartUp()) {
            this.startUpTrace(this.isColdBoot);
        }

        this.backgroundTime = TimeUtil.now();
        if (this.appStatusListenerRegistered) {
            return;
        }

        this.appStatusListenerRegistered = true;
        XmAppHelper.registerAppStatusChangedListener(new IOnAppStatusChangedListener() {
            // After a cold boot the first foreground switch sends no start-up, because
            // registration already sent one; later switches send warm start-ups. isColdBoot is
            // cleared here, so only this path changes it after setup.
            public void onForeground(Intent intent) {
                ActivityTraceController.resumeTrackingDelayed(intent);
                TraceApi.this.backgroundTime = TimeUtil.now();
                LogManager2.info("XMTraceApi", "应用进入前台------");
                if (!TraceApi.this.isColdBoot) {
                    TraceApi.this.startUpTrace(TraceApi.this.isColdBoot);
                }

                TraceApi.this.isColdBoot = false;
                TraceApi.this.externalPage = null;
                if (TraceApi.this.isTraceActive() && TraceApi.this.getTrackHandler() != null) {
                    TraceApi.this.getTrackHandler().send(TraceApi.this.trackHandler.obtainArgsMessage(8, 9, 0));
                }

            }

            // Lock-screen state is read on the calling thread, before the work is posted to the
            // trace thread.
            public void onBackground(Intent intent) {
                ActivityTraceController.pauseTracking(intent);
                final boolean isLockScreen = DeviceUtil.isLockScreen(AppUtil.getTopActivity());
                TraceApi.this.getTrackHandler().post(new Runnable() {
                    public void run() {
                        if (TraceApi.this.isTraceActive() && TraceApi.this.getTrackHandler() != null) {
                            TraceApi.this.getTrackHandler().send(TraceApi.this.trackHandler.obtainArgsMessage(8, 16, 0));
                        }

                        boolean isScreenOn = TraceApi.this.isScreenOn();
                        if (isScreenOn) {
                            TraceApi.this.externalPage = "background";
                        } else {
                            TraceApi.this.externalPage = "lockScreen";
                        }

                        // The foreground time is only sent when strictly between 0 and 86,400,000
                        // ms, e.g. 90,500 ms becomes a durationTime of 91 seconds. The reset to 0
                        // means a second background switch without a foreground switch in between
                        // measures from zero.
                        long duration = TimeUtil.now() - TraceApi.this.backgroundTime;
                        TraceApi.this.backgroundTime = 0l;
                        if (duration > 0l && duration < 24 * 60 * 60 * 1000) {
                            long durationTime = (long) Math.ceil(duration / 1000.0);
                            if (isLockScreen) {
                                TraceApi.EventBuilder builder = new TraceApi.EventBuilder().setMetaId(10548).setServiceId("background").put("isLockExposed", "true").put("durationTime", "" + durationTime);
                                if (TraceApi.this.traceConfig != null) {
                                    TraceApi.this.traceConfig.refreshCommonProps();
                                }
                                builder.send();
                            } else {
                                TraceApi.EventBuilder builder = new TraceApi.EventBuilder().setMetaId(10548).setServiceId("background").put("durationTime", "" + durationTime);
                                if (TraceApi.this.traceConfig != null) {
                                    TraceApi.this.traceConfig.refreshCommonProps();
                                }
                                builder.send();
                            }
                        }

                        LogManager2.info("XMTraceApi", "应用进入后台------" + isScreenOn);
                    }
                });
            }
        });
    }

    private boolean isScreenOn() {
        return SystemServiceManager.isScreenOn(this.context);
    }

    public void setTraceSource(String source) {
        PageTracker.getInstance().setSource(source);
    }

    private void startUpTrace(boolean isColdBoot) {
        this.sendStartUpTrace(isColdBoot, 0);
    }

    /**
     * Cold boots use start type 6 and others 7; the extra type param is added only when non-zero.
     * Common props are refreshed just before sending so the start-up event carries current values.
     */
    public void sendStartUpTrace(boolean isColdBoot, int startType) {
        boolean isLockScreen = DeviceUtil.isLockScreen(AppUtil.getTopActivity());
        EventBuilder builder;
        if (isColdBoot) {
            builder = new EventBuilder().startUp(6);
        } else {
            builder = new EventBuilder().startUp(7);
        }

        builder.put("ubtSdkVersion", "2.2.62");
        if (startType != 0) {
            builder.put("type", String.valueOf(startType));
            Logger.d("XMTraceApi", "XMTraceApi startUpTrace coldBoot: " + isColdBoot + ", type=" + startType);
        }

        TraceConfig config = this.traceConfig;
        if (config != null) {
            config.refreshCommonProps();
        }

        if (isLockScreen) {
            builder.put("isLockExposed", "true").send();
        } else {
            builder.send();
        }

        Logger.d("XMTraceApi", "XMTraceApi startUpTrace coldBoot: " + isColdBoot + ", isColdBoot: " + this.isColdBoot + ", isLockScreen: " + isLockScreen);
    }

    /**
     * Ignored until initialization has completed.
     */
    public void postEvent(Object event) {
        if (this.trackHandler != null && this.initialized.get()) {
            TraceHandler handler = this.trackHandler;
            handler.send(handler.obtainObjMessage(54, event));
        }

    }

    /**
     * Unparseable data is dropped; the message goes through send(), so preHandle fills trace ids
     * for parsed events with a non-zero metaId.
     */
    public void postTraceData(String data) {
        TraceEventCodec.ParsedEvent parsed = TraceEventCodec.parse(data);
        if (parsed == null) {
            return;
        }

        this.getTrackHandler().send(this.getTrackHandler().obtainObjMessage(55, parsed));
    }

    /**
     * Replays buffered events as message 4 so they go through dispatchEvent again. If tracing
     * becomes inactive part-way, the method returns before clear(), leaving the whole list in
     * place for the next call.
     */
    public synchronized void setConfigModel(ConfigDataModel configModel) {
        this.configModel = configModel;
        if (this.pendingEvents != null && this.pendingEvents.size() > 0) {
            Iterator pendEvent = this.pendingEvents.iterator();

            while(pendEvent.hasNext()) {
                Event event = (Event)pendEvent.next();
                if (this.isTraceActive() && this.getTrackHandler() != null) {
                    this.getTrackHandler().send(this.trackHandler.obtainObjMessage(4, event));
                } else {
                    return;
                }
            }

            this.pendingEvents.clear();
        }

    }

    /**
     * Persisted only when the value actually changes.
     */
    public void setDevDebug(boolean devDebug) {
        if (devDebug != this.devDebug) {
            this.devDebug = devDebug;
            TraceConfig.saveBoolean(this.context, "dev_debug", devDebug);
        }
    }

    public void setExposeEnabled(boolean exposeEnabled) {
        this.exposeEnabled = exposeEnabled;
    }

    /**
     * The debug host is pushed to the loader on every enabling call, even when the flag was
     * already on.
     */
    public void setUploadDebug(boolean uploadDebug) {
        if (this.uploadDebug != uploadDebug) {
            this.uploadDebug = uploadDebug;
            TraceConfig.saveBoolean(this.context, "upload_debug", uploadDebug);
        }

        if (uploadDebug) {
            TraceConfigLoader.setDebugHost(this.traceConfig.getDebugHost());
        }
    }

    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    public void setPageEnabled(boolean pageEnabled) {
        this.pageEnabled = pageEnabled;
    }

    /**
     * With a config model and the ready flag the event is handled now; otherwise it goes into the
     * 150-entry buffer that setConfigModel replays.
     */
    private void dispatchEvent(Event event) {
        if (this.configModel != null && this.ready) {
            try {
                this.handleEvent(event);
            } catch (Exception e) {
                DeviceUtil.logException(e);
            }
            return;
        }

        this.cacheEvent(event);
        event.getEventType();
    }

    /**
     * Synchronized with saveAndUpload and setConfigModel. Each event type resolves its own config
     * match; types that find no match either upload a plain page event with metaId 0 or return.
     * All matched types share the trace-id copy and saveAndUpload at the end.
     */
    private synchronized void handleEvent(Event event) throws Exception {
        this.checkTimeout();
        event.setCid(this.traceConfig.getCid());
        UploadEvent uRes = null;
        switch(event.getEventType()) {
            case 0:
                event.findViewTraceConfigAndPackData(this.configModel);
                // A click that carries a log tag but matches no config is reported with step
                // "find_null" plus the config version, so missing matches can be traced.
                if (event.logTag != null && event.trackEvent == null) {
                    Map res = new HashMap();
                    Entry nextEntry = null;

                    for(Iterator iterator = event.logTag.entrySet().iterator(); iterator.hasNext(); res.put(nextEntry.getKey(), nextEntry.getValue())) {
                        nextEntry = (Entry)iterator.next();
                    }

                    res.put("step", "find_null " + this.traceConfig.getVersionInfo());
                    res.put("viewId", event.getViewId());
                    res.put("time", TimeUtil.now() + "");
                    this.traceConfig.getCallback().report("clickEvent", "click", res);
                }

                // Unmatched clicks still go to the callback with a null event and are then written
                // as a plain page event keyed by view id.
                if (event.trackEvent == null) {
                    this.traceConfig.getCallback().upload(event.getViewId(), event.getPageId(), event.getPageTitle(), (UploadEvent)null);
                    this.uploadPageEvent(event);
                    return;
                }

                uRes = new UploadEvent(event.trackEvent.name, event.getClientTime(), event.trackEvent.dataId, event.trackEvent.metaId, event.getProperties(), false, bootTime, event.greses, ScreenMetrics.nextSeq(), event.getCid());
                uRes.removeProps("exploreType");
                String triggerPage = event.getTriggerPage();
                if (!TextUtils.isEmpty(triggerPage)) {
                    uRes.addProps("currPage", triggerPage);
                }

                if (event.logTag != null) {
                    Map logMap = new HashMap();
                    Entry next = null;

                    for(Iterator iterator = event.logTag.entrySet().iterator(); iterator.hasNext(); logMap.put(next.getKey(), next.getValue())) {
                        next = (Entry)iterator.next();
                    }

                    logMap.put("step", "realEvent");
                    logMap.put("viewId", event.getViewId());
                    logMap.put("time", TimeUtil.now() + "");
                    this.traceConfig.getCallback().report("clickEvent", "click", logMap);
                }

                this.traceConfig.getCallback().upload(event.getViewId(), event.getPageId(), event.getPageTitle(), uRes);
                break;
            // A non-page exposure first emits any event cached under the same page key, so that
            // earlier exposure is written before this one.
            case 1:
                if (event.exposureEvent.isShowPage()) {
                    event.getDataProvider();
                } else {
                    Event cached = this.takeCachedEvent(event.getPageObjStringValue());
                    if (cached != null) {
                        cached.getDataProvider();
                        this.handleExposure(cached);
                    }
                }

                // Without page config, only non-common pages are written as plain page events;
                // common pages produce nothing.
                if (!event.findPageEventConfigAndParseValue(this.configModel)) {
                    if (!event.getIsCommonPage()) {
                        event.parsePageTraceData();
                        this.uploadPageEvent(event);
                    }
                    return;
                }

                if (event.isInvalid()) {
                    return;
                }

                // Exposures still waiting for data or without an event name are not written; a
                // later message 52 can complete waiting ones through handleExposure.
                if (event.exposureEvent == null || event.exposureEvent.isNeedWaiting() || event.exposureEvent.name == null) {
                    return;
                }

                if (event.exposureEvent.attrs == null || event.exposureEvent.attrs.size() <= 0) {
                    event.getDataProvider();
                }

                uRes = new UploadEvent(event.exposureEvent.name, event.getClientTime(), event.exposureEvent.dataId, event.exposureEvent.metaId, event.getProperties(), false, bootTime, event.greses, ScreenMetrics.nextSeq(), event.getCid());
                if (event.exposureEvent.isShowPage()) {
                    String currPage = app.trace.PageTracker.getCurrentPageName();
                    if (!TextUtils.isEmpty(currPage)) {
                        uRes.addProps("currPage", currPage);
                    }

                    String prevPage = app.trace.PageTracker.getPreviousPageName();
                    if (!TextUtils.isEmpty(prevPage)) {
                        uRes.addProps("prevPage", prevPage);
                    }
                }
                break;
            case 2:
                event.findAndParseScrollEvent();
                if (event.trackEvent != null) {
                    uRes = new UploadEvent(event.trackEvent.name, event.getClientTime(), event.trackEvent.dataId, event.trackEvent.metaId, event.getProperties(), false, bootTime, event.greses, ScreenMetrics.nextSeq(), event.getCid());
                    if (!EventFilter.shouldUpload(event.getPageKey(), uRes)) {
                        return;
                    }
                }
                break;
            case 3:
                event.findAndParseDialogTraceEvent(this.configModel);
                if (event.trackEvent != null) {
                    uRes = new UploadEvent(event.trackEvent.name, event.getClientTime(), event.trackEvent.dataId, event.trackEvent.metaId, event.getProperties(), false, bootTime, event.greses, ScreenMetrics.nextSeq(), event.getCid());
                }
                break;
            case 4:
                event.findAndParseDialogViewEvent(this.configModel);
                if (event.dialogExposure != null) {
                    uRes = new UploadEvent(event.dialogExposure.name, event.getClientTime(), event.dialogExposure.dataId, event.dialogExposure.metaId, event.getProperties(), false, bootTime, event.greses, ScreenMetrics.nextSeq(), event.getCid());
                }
                break;
            // Built without params; props come only from propsM, the event is marked with mt 1000,
            // and EventFilter may drop it per page key.
            case 5:
                uRes = new UploadEvent(event.trackEvent.name, event.getClientTime(), event.trackEvent.dataId, event.trackEvent.metaId, (Map)null, false, bootTime, event.greses, ScreenMetrics.nextSeq(), event.getCid());
                uRes.propsM = event.propsM;
                uRes.ubtPrevTraceId = event.ubtPrevTraceId;
                uRes.mt = 1000;
                if (!EventFilter.shouldUpload(event.getPageKey(), uRes)) {
                    return;
                }
                break;
            case 6:
                this.uploadPageEvent(event);
                return;
            case 7:
                if (event.findAndParseScrollDepthsEvent()) {
                    uRes = new UploadEvent(event.getServiceId(), event.getClientTime(), event.dataId, event.metaId, event.getProperties(), false, bootTime, event.greses, ScreenMetrics.nextSeq(), event.getCid());
                }
                break;
            default:
                break;
        }

        if (uRes != null) {
            uRes.ubtPrevTraceId = event.ubtPrevTraceId;
            uRes.ubtTraceId = event.ubtTraceId;
            uRes.setUbtSource(event.ubtSource);
            event.getWrapView();
            this.saveAndUpload(uRes);
        }

    }

    /**
     * Nothing is written while uploads are disabled. The key is the view id when present, else the
     * page id; an empty key or one excluded activity id produces nothing. The event has metaId 0,
     * so saveAndUpload logs it as "noTrack".
     */
    private void uploadPageEvent(Event event) {
        if (this.isUploadEnabled()) {
            String pageId;
            if (!TextUtils.isEmpty(event.getViewId())) {
                pageId = event.getViewId();
            } else {
                pageId = event.getPageId();
            }

            event.getWrapView();
            if (!TextUtils.isEmpty(pageId) && !TextUtils.equals(pageId, "com.ximalaya.ting.android.host.activity.WelComeActivity")) {
                UploadEvent uRes = new UploadEvent(event.getServiceId(), event.getClientTime(), 0, 0, event.getProperties(), false, bootTime, event.greses, event.getSeq(), event.getCid());
                uRes.key = pageId;
                if (TextUtils.equals(event.getServiceId(), "click") || TextUtils.equals(event.getServiceId(), "dialogClick")) {
                    String currPage = app.trace.PageTracker.getCurrentPageName();
                    if (!TextUtils.isEmpty(currPage)) {
                        uRes.addProps("currPage", currPage);
                    }
                }

                this.saveAndUpload(uRes);
            }

        }
    }

    /**
     * Routes the event to PageTracker by service type first, so trace info is attached before the
     * JSON is made. Events are not sent over HTTP here; they are handed to the callback's log
     * methods.
     */
    private synchronized void saveAndUpload(UploadEvent uRes) {
        if (uRes != null) {
            if ("pageview".equals(uRes.serviceId)) {
                PageTracker.getInstance().applyPageEvent(uRes);
            } else if ("pageExit".equals(uRes.serviceId)) {
                PageTracker.getInstance().fillTraceInfo(uRes);
            } else {
                PageTracker.getInstance().onUploadEvent(uRes);
            }

            String data = this.toJsonSafe(uRes);
            if (!TextUtils.isEmpty(data)) {
                if (this.traceConfig != null && this.traceConfig.getCallback() != null) {
                    // Real-time output needs all three: a non-zero metaId, real-time upload turned
                    // on, and the metaId listed in ConfigDataModel's real-time map; everything
                    // else goes to logError tagged "noTrack" for metaId 0 or "vtTrack" otherwise.
                    if (uRes.metaId != 0 && this.traceConfig.isRealTimeUpload() && ConfigDataModel.realTimeMetaIdMap.containsKey(uRes.metaId)) {
                        this.traceConfig.getCallback().logInfo("vtTrack", uRes.serviceId, data);
                    } else {
                        this.traceConfig.getCallback().logError(uRes.metaId == 0 ? "noTrack" : "vtTrack", uRes.serviceId, data);
                    }
                } else {
                    LogManager2.error("XMTraceApi", "埋点配置未初始化，未能上报数据到xlog");
                }

            }
        }
    }

    /**
     * Resolves an exposure that was waiting for page data. A sequence of 0 means none was assigned
     * yet, so the next screen sequence is taken; pageview exposures shown as pages also get
     * currPage and prevPage.
     */
    private void handleExposure(Event event) {
        ConfigModel.ExposureEvent exposure = event.findPageConfig(this.configModel);
        if (exposure != null) {
            event.parseWaitingPageEvent(exposure);
            if (event.exposureEvent.name != null) {
                if (event.getSeq() == 0L) {
                    event.setSeq(ScreenMetrics.nextSeq());
                }

                UploadEvent uRes = new UploadEvent(event.exposureEvent.name, event.getClientTime(), event.exposureEvent.dataId, event.exposureEvent.metaId, event.getProperties(), false, bootTime, event.greses, event.getSeq(), event.getCid());
                if (TextUtils.equals(event.getServiceId(), "pageview") && event.exposureEvent.isShowPage()) {
                    String currPage = app.trace.PageTracker.getCurrentPageName();
                    if (!TextUtils.isEmpty(currPage)) {
                        uRes.addProps("currPage", currPage);
                    }

                    String prevPage = app.trace.PageTracker.getPreviousPageName();
                    if (!TextUtils.isEmpty(prevPage)) {
                        uRes.addProps("prevPage", prevPage);
                    }
                }

                uRes.setUbtTraceId(event.ubtTraceId, event.ubtPrevTraceId);
                uRes.setUbtSource(event.ubtSource);
                this.saveAndUpload(uRes);
            }
        }

    }

    /**
     * Tries serialisation up to three times and returns the first non-empty result. A failure is
     * reported only when an exception occurred; an empty result without an exception is returned
     * quietly.
     */
    private String toJsonSafe(UploadEvent uRes) {
        String data = null;
        Throwable oe = null;

        for(int i = 3; i > 0; --i) {
            try {
                data = this.gson.toJson(uRes);
                if (!TextUtils.isEmpty(data)) {
                    return data;
                }
            } catch (Exception e) {
                oe = e;
                DeviceUtil.logException(e);
            }
        }

        if (TextUtils.isEmpty(data) && oe != null) {
            Map metrics = new HashMap();
            metrics.put("result", "saveAndUploadData uploadEvent toJson fail metaid: " + uRes.metaId);
            metrics.put("errMsg", "" + DeviceUtil.formatMessage(oe.getMessage()));
            metrics.put("localCid", this.traceConfig.getCid());
            TraceConfigLoader.reportTrace(this.getTraceConfig(), metrics);
        }

        return data;
    }

    /**
     * Returns true on the first local load with no model, when no downloaded file exists, or when
     * the remote version has content and either a higher config id (e.g. local 12, remote 13) or
     * different version info, which is stored first. An entry with an empty versionValue is never
     * downloaded unless one of the first two cases holds.
     */
    private synchronized boolean needUpdate(ConfigInfo.VersionInfo info) {
        if (this.configStates.get(0) == 1) {
            if (this.configModel == null) {
                return true;
            }
        }

        if (!TraceConfigLoader.isDownloadedFileExists()) {
            return true;
        } else if (info != null && !TextUtils.isEmpty(info.versionValue)) {
            if (info.cid > this.traceConfig.getCid()) {
                return true;
            } else if (!info.equals(this.traceConfig.getVersionInfo())) {
                this.traceConfig.updateVersionInfo(info);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Missing input or a missing config counts as a failed attempt: the retry count rises but no
     * retry is scheduled.
     */
    private void downloadOsInfos(ConfigInfo.OsInfo... info) {
        if (info != null && info.length > 0 && this.traceConfig != null) {
            TraceConfigLoader.requestVersionInfos(this.traceConfig.getAppName(), this.traceConfig.getAppKey(), this.traceConfig.getChannel(), Arrays.asList(info));
        } else {
            RetryBackoff.getInstance().increaseRetry();
        }

    }

    public void reportParamErr(Map metrics) {
        if (this.traceConfig != null) {
            this.traceConfig.getCallback().report("trace", "paramErr", metrics);
        }
    }

    /**
     * Offline or missing version info only raises the retry count. The actual work runs on the UI
     * thread: an empty download URL is reported, otherwise the version is tagged with bundle
     * "mainApp" and a download request is queued.
     */
    private void downloadVersion(final ConfigInfo.VersionInfo versionInfo) {
        if (DeviceUtil.isNetworkAvailable(this.context) && versionInfo != null) {
            AppUtil.runOnUiThread(new Runnable() {
                public void run() {
                    String downloadUrl = versionInfo.versionValue;
                    if (TextUtils.isEmpty(downloadUrl)) {
                        Map metrics = new HashMap();
                        metrics.put("os", "" + versionInfo.getBundle());
                        metrics.put("result", "");
                        if (!TextUtils.isEmpty(versionInfo.bundleVersion)) {
                            metrics.put("version", versionInfo.bundleVersion);
                        }

                        metrics.put("errMsg", "download url is null");
                        metrics.put("cid", versionInfo.cid);
                        metrics.put("localCid", TraceApi.this.traceConfig.getCid());
                        TraceConfigLoader.reportTrace(TraceApi.this.getTraceConfig(), metrics);
                    } else {
                        versionInfo.setBundle("mainApp");
                        TraceConfigLoader.ConfigRequest request = new TraceConfigLoader.ConfigRequest(versionInfo, downloadUrl, TraceApi.this.traceConfig.getSavePath(), false);
                        TraceConfigLoader.enqueueDownload(request);
                    }

                }
            });
        } else {
            RetryBackoff.getInstance().increaseRetry();
        }

    }

    /**
     * Writes stored events through the callback in batches of 200, deleting each batch after it is
     * written. A full batch that deleted successfully triggers the next one, e.g. 450 rows go out
     * as 200, 200 and 50, stopping at the short batch.
     */
    private void uploadCachedEvents(EventDb db) {
        List datas = db.query(200);
        int size = datas.size();
        if (size > 0) {
            Gson gson = new Gson();
            Iterator iterator = datas.iterator();

            while(iterator.hasNext()) {
                String meta = (String)iterator.next();
                UploadEvent metaObj = (UploadEvent)gson.fromJson(meta, UploadEvent.class);
                this.traceConfig.getCallback().logError("vtTrack", metaObj.serviceId, meta);
            }

            datas.clear();
            boolean deleted = db.delete(size);
            if (deleted && size >= 200) {
                this.uploadCachedEvents(db);
            }
        }

    }

    private void applyStartUp(boolean coldBoot, int type) {
    }

    /**
     * After flushing, the database is cleared and the flag is set so initTrace does not queue
     * another flush until an app upgrade resets it.
     */
    private void clearDbCache() {
        EventDb db = EventDb.getInstance(this.context);
        this.uploadCachedEvents(db);
        db.clear();
        TraceConfig.saveBoolean(this.context, "clear_db_cache", true);
    }

    /**
     * Removing the entry means each cached event is handed out at most once; an unknown key
     * returns null.
     */
    public Event takeCachedEvent(String pageKey) {
        Event event = (Event) this.eventCache.remove(pageKey);
        return event;
    }

}
