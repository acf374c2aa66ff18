/*
 * Collects log entries from callers, stamps session and sequence data on some of them, and hands
 * them to the configured write policy and the Logger2 appender. Entries that arrive before
 * initialization go into a bounded queue. LogEntry renders each entry as a "key=value&&" header
 * followed by a JSON body, taken from rawJson or extras. writeLog is the file path and routeLog
 * the realtime path; both drop oversized and blacklisted entries first. initWithCallback runs
 * once: it sets up Xlog and the file observer, sets ready, then drains the queue on a background
 * thread. The class monitor guards the sequence counter and the queue.
 */
package logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmlog.manager.Logger2;
import com.ximalaya.ting.android.xmlog.manager.Xlog;

import com.ximalaya.ting.android.xmlog.manager.LogCallback;
import log.file.LogConfig;
import log.file.LogFileObserver;
import log.file.ProcessNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public abstract class XlogManager {
    /**
     * Built from a default builder until initWithCallback replaces it; LogEntry constructors read
     * the params provider from whichever config is current when they run.
     */
    public static LogConfig config = new LogConfig.LogConfigBuilder().build();
    public static List whiteList;
    /**
     * Holds bare type strings; only the type, not the subType, is checked against it.
     */
    public static List blackList;
    /**
     * Class-load time in milliseconds, used as the session id: "sId" in headers and "sessionId" in
     * JSON bodies.
     */
    public static long sessionStart = System.currentTimeMillis();
    /**
     * Entries look like "type&subType", "*&subType" or "type&*"; when null or empty, writeToFile
     * writes every entry it is given.
     */
    public static ArrayList filterKeys;
    /**
     * Read only through isEnabled; writeLog and routeLog do not consult it.
     */
    public static boolean enabled = false;
    /**
     * When true, routeLog keeps entries off the realtime upload path.
     */
    public static boolean cacheOnly = false;
    /**
     * Set by the first call to initWithCallback that gets past its null checks, so later calls
     * return at once.
     */
    public static AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Becomes true only after Xlog, the observer and LogMonitor are set up; until then, entries
     * are queued instead of written.
     */
    public static AtomicBoolean ready = new AtomicBoolean(false);
    public static long sequence = 1L;
    /**
     * Holds CachedEntry objects, capped at 100 by enqueueCached and drained in FIFO order by the
     * init thread.
     */
    public static LinkedList pendingQueue = new LinkedList();
    public static LogFileObserver watcher;
    /**
     * 15 000 ms, passed to the observer's scheduleFlush.
     */
    public static final long FAST_FLUSH_INTERVAL = 15 * 1000;

    // Sequence locking for multi-thread safety
    public static long nextSequence() {
        // Returns the current value, then increments it, so the first call yields 1 and the second
        // 2; it shares the class monitor with the queue.
        synchronized (XlogManager.class) {
            return sequence++;
        }
    }

    public static void writeLog(LogEntry entry) {
        if (entry == null) return;

        String type = entry.getType();
        String subType = entry.getSubType();

        // Oversized messages are replaced by a report of their size
        String content = LogEntry.getContent(entry);
        // The limit applies to the full rendered content (header, body and newline); for example,
        // a 60 000-char entry is replaced by a small ctrace/xlog_bigMsg entry carrying length
        // "60000", which passes through writeLog again.
        if (content != null && content.length() > 51200) {
            XlogManager.writeEntry(LogEntry.create("ctrace", "xlog_bigMsg")
                    .addString("type", type)
                    .addString("subType", subType)
                    .addString("length", content.length() + ""));
            return;
        }

        // Blacklisted types are dropped silently here, while routeLog reports them.
        if (Filter.isBlackListed(type)) return;

        // Attach session, then cache if the manager is not ready yet
        attachSession(entry);

        // true means the entry was queued before init; the drain thread later sends it back
        // through writeEntry, where attachSession skips it because it is already marked finished,
        // so seq is not assigned twice.
        if (!enqueueCached(entry, false)) {
            // Content is rendered again after attachSession so that the seq and sessionId just
            // added reach the file.
            writeToFile(type, subType, LogEntry.getContent(entry));

            if (config.isLogEnabled()) {
                Logger2.debug("", LogEntry.getContent(entry));
            }
        }
    }

    public static void writeToFile(String type, String subType, String content) {
        if (config.isUploadEnabled() && null != config.getPolicy()) {
            // A filter-key match always writes; otherwise a write happens only when no filter keys
            // exist, so with keys ["play&*"] an entry of type "ad" is not written.
            if (Filter.isFiltered(type, subType)) {
                Log.d("XMLOG", content);
                config.getPolicy().write(type, subType, content);
                return;
            }

            // Without filter keys every log is written
            ArrayList keys = filterKeys;
            if (keys == null || keys.size() == 0) {
                Log.d("XMLOG", content);
                config.getPolicy().write(type, subType, content);
            }
        }
    }

    /**
     * Adds seq and sessionId only to vtTrack and ubt_web entries, into rawJson when present or
     * else into extras.
     */
    public static void attachSession(LogEntry entry) {
        if (entry == null) return;
        try {
            // 已处理过的日志不再重复添加session、seq信息
            if (entry.isFinished()) return;

            // 只处理vtTrack和ubt_web类型的日志
            if (!"vtTrack".equals(entry.getType()) && !"ubt_web".equals(entry.getType())) {
                return;
            }

            // An unparsable rawJson throws inside the inner try; the exception is printed and
            // rawJson stays unchanged.
            if (!TextUtils.isEmpty(LogEntry.getRawJson(entry))) {
                // 说明使用的rawjson原始串采集的, 进行对应的处理
                try {
                    // 把rawjson原始串中的seq、session添加上
                    JSONObject json = new JSONObject(LogEntry.getRawJson(entry));
                    json.put("seq", nextSequence());
                    json.put("sessionId", sessionStart);
                    LogEntry.setRawJson(entry, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // 说明这里使用map进行的采集, 原始的map中添加参数
                if (LogEntry.getExtras(entry) == null) return;
                try {
                    LogEntry.getExtras(entry).put("seq", nextSequence());
                    LogEntry.getExtras(entry).put("sessionId", sessionStart);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Runs on every return inside the try, including the skips for other types and for
            // null extras, so each non-null entry passed here ends up marked finished and recorded
            // by LogMonitor.
            LogEntry.setFinished(entry, true);
            LogMonitor.recordFinished(entry);
        }
    }

    public static void writeEntry(LogEntry entry) {
        if (entry == null) return;
        writeLog(entry);
    }

    /**
     * Takes a line in the header format parseLine understands; a line that fails to parse is
     * dropped without notice.
     */
    public static void writeRawLog(String logEntry) {
        if (logEntry == null) return;
        LogEntry entry = LogEntry.fromString(logEntry);
        if (entry != null) {
            writeEntry(entry);
        }
    }


    public static void logEvent(String type, String subType, String action) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)) return;
        XlogManager.logEventWithMap(type, subType, null, action);
    }

    public static void logEventWithMap(String type, String subType, Map params, String action) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)) return;
        // params go into the header's c= segment, not into extras, so if action is not JSON-shaped
        // the body is the empty extras map, rendered as "{}".
        LogEntry entity = LogEntry.createWithExtras(type, subType, params).withRawJson(action);
        XlogManager.writeLog(entity);
    }


    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean setEnabled(boolean enableLog) {
        enabled = enableLog;
        return enabled;
    }

    public static boolean setCacheOnly(boolean cacheOnly) {
        XlogManager.cacheOnly = cacheOnly;
        return cacheOnly;
    }

    public abstract static class Filter {
        public static void setFilterWhiteList(List whiteList) {
            XlogManager.setWhiteList(whiteList);
        }

        public static boolean isWhiteListed(String type, String subType) {
            if (getWhiteList() == null) return false;

            return getWhiteList().contains(type + "/" + subType) ||
                    getWhiteList().contains(type + "/*") ||
                    getWhiteList().contains("*/" + subType);
        }

        public static void setFilterBlackList(List blackList) {
            XlogManager.setBlackList(blackList);
        }

        public static boolean isBlackListed(String type) {
            return getBlackList() != null && getBlackList().contains(type);
        }

        public static void setFilterEnabled(boolean enabled) {
            setEnabled(enabled);
        }

        public static void setFilterCacheOnly(boolean cacheOnly) {
            XlogManager.setCacheOnly(cacheOnly);
        }

        // 是否开启到本地
        public static boolean isWriteFileEnabled() {
            // Returns the config's isLogEnabled flag.
            return getConfig().isLogEnabled();
        }

        public static boolean isCacheEnabled() {
            // Returns the config's isConsoleEnabled flag.
            return getConfig().isConsoleEnabled();
        }

        // 是否开启日志
        public static boolean isLoggingEnabled() {
            return isEnabled();
        }

        public static boolean isRealtimeEnabled() {
            // The only Filter check here that returns false for a null config.
            return getConfig() == null ? false : getConfig().isUploadEnabled();
        }

        public static boolean isFiltered(String type, String subType) {
            if (matchesFilterKey(type, subType)) {
                return true;
            }
            return false;
        }

        // 是否匹配过滤
        public static boolean matchesFilterKey(String type, String subType) {
            if (getFilterKeys() == null) return false;

            // For type "play" and subType "start", the candidates are "play&start", "*&start" and
            // "play&*"; these must equal a key exactly.
            String matchSubType = type + "&" + subType;
            String matchAllType = "*&" + subType;
            String matchAllSubType = type + "&*";

            for (String filterKey : (ArrayList<String>) getFilterKeys()) {
                if (matchSubType.equals(filterKey) || matchAllType.equals(filterKey) || matchAllSubType.equals(filterKey)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Returns true only when the entry was queued; after ready is set, it returns false and the
     * caller writes immediately.
     */
    public static boolean enqueueCached(LogEntry entity, boolean isRealTime) {
        if (entity == null) return false;
        // The unlocked check is a fast path; ready is checked again under the lock because init
        // may set it between the two checks.
        if (ready.get()) return false;
        synchronized (XlogManager.class) {
            if (!ready.get()) {
                pendingQueue.add(new CachedEntry(entity, isRealTime));
                // 最多缓存100条数据
                while (pendingQueue.size() > 100) {
                    pendingQueue.removeFirst();
                }
                return true;
            }
        }
        return false;
    }


    public static void init(Context context, LogConfig config) {
        initWithCallback(context, config, null);
    }

    public static void initWithCallback(Context context, LogConfig config, LogCallback callback) {
        // Null arguments return before initStarted is set, so a later call with valid arguments
        // can still initialize.
        if (context == null) return;
        if (config == null) return;
        synchronized (XlogManager.class) {
            // Check and set happen under the class monitor, so only one caller continues past this
            // point.
            if (initStarted.get()) return;
            initStarted.set(true);
        }

        // Entries built earlier keep headers made with the old config; writes from here on use the
        // new one.
        XlogManager.config = config;

        String processName = ProcessNames.getProcessName(context);
        String localDir;
        String cacheDir;
        // Both policy paths must be non-empty to be used; otherwise both are derived, e.g. process
        // "app:p" gives filesDir + "/xlog_app:p" and filesDir + "/xloggo/xlog_app:p".
        if (null != config.getPolicy() && !TextUtils.isEmpty(config.getPolicy().getXlogPath()) && !TextUtils.isEmpty(config.getPolicy().getXloggoPath())) {
            localDir = config.getPolicy().getXlogPath();
            cacheDir = config.getPolicy().getXloggoPath();
        } else {
            // Directories are derived from the process name
            localDir = context.getFilesDir().getPath() + "/xlog_" + processName;
            cacheDir = context.getFilesDir().getPath() + "/xloggo/xlog_" + processName;
        }

        // The config's log dir is passed only when isCacheEnabled is true, otherwise null; the
        // process name forms the "xmlog_" prefix.
        Xlog.f(true, 0, 0, localDir, cacheDir, "xmlog_" + processName, config.isCacheEnabled() ? config.getLogDir() : null, callback);
        // Xlog console output is closed
        Xlog.setConsoleLogOpen(false);
        // Logger2's appender becomes a new Xlog before any queued entry is drained, so the
        // Logger2.debug calls in writeLog go to it.
        Logger2.setAppender(new Xlog());
        Xlog.d();

        // Watch the xloggo directory for written log files
        watcher = new LogFileObserver(context, cacheDir, config);
        watcher.startWatching();
        enableFastFlush();

        LogMonitor.init(context, config);

        // Set before the drain thread starts, so from here new entries bypass the queue while
        // queued ones are still waiting.
        ready.set(true);

        // Start a thread that writes out the logs cached before initialization
        Thread handleCacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole drain runs under the class monitor, so other threads calling
                    // nextSequence wait until the queue is empty; the nested writes re-enter the
                    // same monitor.
                    synchronized (XlogManager.class) {
                        while (true) {
                            CachedEntry entry = (CachedEntry) getPendingQueue().poll();
                            if (entry == null) break;
                            // The flag restores each entry's original route: routeLog for realtime
                            // entries, writeLog for the rest.
                            if (entry.realtime) {
                                XlogManager.flushEntry(entry.entry);
                            } else {
                                XlogManager.writeEntry(entry.entry);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The catch sits outside the loop, so an exception ends the drain and leaves
                    // the remaining entries in the queue.
                    e.printStackTrace();
                }
            }
        }, "xlog_handle_cached_log_thread");
        handleCacheThread.start();


    }

    /**
     * Lets the file observer flush at the fast interval.
     */
    public static void enableFastFlush() {
        if (watcher != null) {
            // Passes 15 000 ms, or does nothing before init has created the watcher.
            watcher.scheduleFlush(FAST_FLUSH_INTERVAL);
        }
    }

    /**
     * Sets the file observer's flush interval to 0.
     */
    public static void disableFastFlush() {
        if (watcher != null) {
            // Passes 0, or does nothing before init has created the watcher.
            watcher.scheduleFlush(0);
        }
    }


    public static void flushEntry(LogEntry entry) {
        if (entry == null) return;
        String type = entry.getType();
        String subType = entry.getSubType();
        routeLog(type, subType, entry);
    }

    /**
     * Checks run in this order: size, blacklist (reported), console disabled, missing policy, then
     * policy, cacheOnly or whitelist; only entries passing all of them reach the realtime write.
     */
    public static void routeLog(String type, String subType, LogEntry entry) {

        String content = LogEntry.getContent(entry);
        if (content != null && content.length() > 51200) {
            XlogManager.writeEntry(LogEntry.create("ctrace", "xlog_bigMsg")
                    .addString("type", type)
                    .addString("subType", subType)
                    .addString("length", content.length() + ""));
            return;
        }

        if (Filter.isBlackListed(type)) {
            // Writes an xlogMonitor/realtimeUpload entry with state "4" through writeEntry.
            XlogManager.reportLogState(entry, "4", "in black list");
            return;
        }

        if (!config.isConsoleEnabled()) {
            // With console output disabled, the entry takes the file path only when isLogEnabled
            // is true; otherwise it is dropped.
            if (config.isLogEnabled()) XlogManager.writeEntry(entry);
            return;
        }

        if (null == config.getPolicy()) {
            if (config.isLogEnabled()) XlogManager.writeEntry(entry);
            return;
        }

        // Whitelisted entries, cacheOnly mode, or a policy that disallows realtime all send the
        // entry down the file path only.
        if (!config.isPolicyAllowed() || cacheOnly || Filter.isWhiteListed(type, subType)) {
            boolean fileEnabled = config.isLogEnabled();
            if (Filter.isWhiteListed(type, subType)) {
                // A whitelisted entry also gets a state "4" report carrying the message shown,
                // with the file flag appended.
                XlogManager.reportLogState(entry, "4", "in black list config.isWritFileEnable: " + fileEnabled);
            }

            if (fileEnabled) {
                XlogManager.writeEntry(entry);
            }
        } else {
            // seq is assigned on arrival, before queueing; a queued entry is replayed through
            // flushEntry and is not stamped again.
            attachSession(entry);
            if (!enqueueCached(entry, true)) {
                // Write to file and hand to the policy in real time
                writeToFile(type, subType, LogEntry.getContent(entry));
                config.getPolicy().writeRealtime(entry);
            }
        }
    }

    public static void setConsoleOpen(boolean open) {
        Logger2.flush(open);
    }

    /**
     * Header plus body: the body is rawJson when set, otherwise extras as JSON.
     */
    public static class LogEntry {
        /**
         * Set by attachSession so seq and sessionId are added at most once per entry.
         */
        public boolean finished;
        public boolean flagged;
        public String type;
        public String subType;
        /**
         * Built with a trailing "logStr=", so buildContent only appends the body and a newline.
         */
        public String header;
        public String rawJson;
        public Map extras;


        /**
         * Used by parseLine with a pre-built header; extras stays null for entries made this way.
         */
        public LogEntry(String type, String subType, String content, String rawJson) {
            this.type = type;
            this.subType = subType;
            header = content;
            this.rawJson = rawJson;
        }

        /**
         * Example header: "time=T&&type=play&&subType=start&&sId=S&&c={"u":1}&&logStr="; provider
         * params are added first, so a caller key with the same name overrides them.
         */
        public LogEntry(String type, String subType, Map content) {
            this.type = type;
            this.subType = subType;
            long time = System.currentTimeMillis();
            header = "time" + "=" + time + "&&" + "type" + "=" + type + "&&" + "subType" + "=" + subType;
            // 附加 sessionId
            header = header + "&&" + "sId" + "=" + sessionStart;
            Map configMap = null;
            if (getConfig().getParamsProvider() != null) {
                configMap = getConfig().getParamsProvider().getParams(type, subType);
            }

            Map params = new HashMap(3);
            if (null != configMap && configMap.size() > 0) {
                params.putAll(configMap);
            }

            if (null != content && content.size() > 0) {
                params.putAll(content);
            }

            // The c= segment appears only when the merged params are non-empty; with no params the
            // header jumps from sId to logStr.
            if (params.size() > 0) {
                header = header + "&&" + "c" + "=";

                JSONObject jsonObj = new JSONObject(params);
                String jsonStr = jsonObj.toString();
                header = header + jsonStr;
            }

            header = header + "&&" + "logStr" + "=";

            // The content map goes only into the header, so extras starts empty and is filled by
            // addString, addInt or addAll.
            extras = new HashMap();
        }

        /**
         * Returns the body without the header: rawJson first, then extras as JSON, or null if
         * neither is set.
         */
        public String serialize() {
            if (rawJson != null) {
                return rawJson;
            }

            if (extras != null) {
                JSONObject jsonObj = new JSONObject(extras);
                String jsonStr = jsonObj.toString();
                return jsonStr;
            }
            return null;
        }


        public LogEntry addString(String key, String value) {
            putValue(key, value);
            return this;
        }

        public LogEntry addInt(String key, int value) {
            putValue(key, value);
            return this;
        }

        public final void putValue(String key, Object value) {
            // A null key is ignored; a null value is stored as given.
            if (key == null) return;
            extras.put(key, value);
        }

        public LogEntry withRawJson(String rawJson) {
            if (TextUtils.isEmpty(rawJson)) return this;
            // rawJson的格式不规范就不处理了
            if ((rawJson.startsWith("{") && (rawJson.endsWith("}") || rawJson.endsWith("}\n"))) || (rawJson.startsWith("[") && (rawJson.endsWith("]") || rawJson.endsWith("]\n")))) {
                this.rawJson = rawJson;
            }
            return this;
        }


        public String getType() {
            return type;
        }

        public String getSubType() {
            return subType;
        }


        /**
         * Identical output to toJsonString; content checks go through this final method via
         * getContent.
         */
        public final String buildContent() {
            if (rawJson != null) {
                return header + rawJson + "\n";
            } else {
                JSONObject json = new JSONObject(extras);
                return header + json.toString() + "\n";
            }
        }

        public String toJsonString() {
            if (rawJson != null) {
                return header + rawJson + "\n";
            } else {
                JSONObject json = new JSONObject(extras);
                return header + json.toString() + "\n";
            }
        }

        /**
         * Returns the serialized content with the c= parameters merged in as "c".
         */
        public String toJsonWithExtras() {
            // Header "...&&c={"u":1}&&logStr=" with body {"a":2} gives {"a":2,"c":{"u":1}}; an
            // array body fails to parse as an object, so the plain body is returned instead.
            String rawJson = serialize();

            try {
                if (!TextUtils.isEmpty(rawJson) && !TextUtils.isEmpty(header)) {
                    String[] splits = header.split("&&");

                    for (String split : splits) {
                        // 找出c参数做json合并
                        if (split.startsWith("c=")) {
                            JSONObject rawJsonObject = new JSONObject(rawJson);
                            rawJsonObject.put("c", new JSONObject(split.replace("c=", "")));
                            return rawJsonObject.toString();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rawJson;
        }

        public boolean isFinished() {
            return finished;
        }


        public boolean isFlagged() {
            return flagged;
        }

        public static String getContent(LogEntry entry) {
            return entry.buildContent();
        }

        public static String getRawJson(LogEntry entry) {
            return entry.rawJson;
        }

        public static String setRawJson(LogEntry entry, String rawJson) {
            entry.rawJson = rawJson;
            return rawJson;
        }

        public static Map getExtras(LogEntry entry) {
            return entry.extras;
        }

        public static boolean setFinished(LogEntry entry, boolean finished) {
            entry.finished = finished;
            return finished;
        }

        public static LogEntry fromString(String logEntry) {
            return parseLine(logEntry);
        }

        public static LogEntry create(String type, String subType) {
            return new LogEntry(type, subType, (Map) null);
        }

        public static LogEntry createWithExtras(String type, String subType, Map extras) {
            return new LogEntry(type, subType, extras);
        }

        public LogEntry addAll(Map map) {
            if (map != null) {
                // Null keys are skipped and null values become ""; boxed primitives and Strings
                // are kept; other objects are stored by toString, so a list [1, 2] becomes "[1,
                // 2]".
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    if (entry.getKey() == null) continue;
                    if (entry.getValue() == null) {
                        extras.put(entry.getKey(), "");
                        continue;
                    }

                    Object value = entry.getValue();
                    if (value instanceof Integer || value instanceof String || value instanceof Long
                            || value instanceof Float || value instanceof Double || value instanceof Boolean
                            || value instanceof Short || value instanceof Byte || value instanceof Character) {
                        extras.put(entry.getKey(), entry.getValue());
                    } else {// 对于不是基本类型的数据，直接toString
                        extras.put(entry.getKey(), value.toString());
                    }

                }
            }

            return this;
        }

        /**
         * Rebuilds a header-format line: "type=a&&subType=b&&sId=OLD&&c={"u":1}&&logStr={"x":1}"
         * gives the header "type=a&&subType=b&&sId=NOW&&c={...}&&logStr=" with rawJson {"x":1}.
         */
        public static LogEntry parseLine(String logEntry) {
            try {
                String[] items = logEntry.split("&&");
                // A line without "&&" is rejected at once.
                if (items.length <= 1) return null;

                StringBuilder sb = new StringBuilder(16);
                String type = null;
                String subType = null;
                String str = null; // for logStr
                String cStr = null; // for c
                Map cJson = null; // for c

                for (int i = 0; i < items.length; i++) {
                    String item = items[i];
                    if (item == null) continue;

                    // 回收logStr
                    if (item.toLowerCase().startsWith("logStr=".toLowerCase())) {
                        // The prefix match ignores case and drops the 7 characters of "logStr=";
                        // if the prefix appears more than once, the last one wins.
                        str = item.substring(7);
                    }
                    // 回收c
                    else if (item.startsWith("c=")) {
                        // A malformed c= value throws, is caught by the outer handler, and makes
                        // the whole parse return null.
                        cStr = item.substring(2);

                        JSONObject json = new JSONObject(cStr);
                        cJson = new HashMap(4);
                        Iterator<String> jsonIt = json.keys();
                        while (jsonIt != null && jsonIt.hasNext()) {
                            String key = jsonIt.next();
                            Object object = json.get(key);
                            if (object == null) object = "";
                            cJson.put(key, object);
                        }
                    }
                    // 回收type (只保留第一个)
                    else if (item.startsWith("type=") && type == null) {
                        // Later type= items fall through to the generic branch and are kept
                        // verbatim in the header.
                        type = item.substring(5);
                        sb.append(item).append("&&");
                    }
                    // 回收subtype (只保留第一个)
                    else if (item.startsWith("subType=") && subType == null) {
                        subType = item.substring(8);
                        sb.append(item).append("&&");
                    }
                    // 回收session
                    else if (item.startsWith("sId=")) {
                        // skipped, the current session id is appended below
                    } else {
                        sb.append(item).append("&&");
                    }
                }

                // Lines missing any of type, subType or logStr are rejected.
                if (type == null || subType == null || str == null) return null;

                // 添加sessionId
                sb.append("sId=").append(sessionStart).append("&&");

                // 将数据汇总, 优先采用本地采集的数据
                Map paramsMap = new HashMap();
                // 添加config栏目数据
                if (getConfig().getParamsProvider() != null) {
                    Map configMap = getConfig().getParamsProvider().getParams(type, subType);
                    if (configMap != null && configMap.size() > 0) {
                        paramsMap.putAll(configMap);
                    }
                }

                // 添加log入参栏目数据
                if (cJson != null && cJson.size() > 0) {
                    // c= values from the line override provider params with the same key.
                    paramsMap.putAll(cJson);
                }

                if (paramsMap != null && paramsMap.size() > 0) {
                    sb.append("c=");
                    JSONObject jsonObj = new JSONObject(paramsMap);
                    String jsonStr = jsonObj.toString();
                    sb.append(jsonStr);
                    sb.append("&&");
                }

                sb.append("logStr=");
                // The logStr text becomes rawJson without the shape check that withRawJson
                // applies.
                LogEntry entry = new LogEntry(type, subType, sb.toString(), str);

                return entry;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }


    }


    /**
     * Pairs a queued entry with the route it was queued from, so the drain thread can send it back
     * the same way.
     */
    public static class CachedEntry {
        public LogEntry entry;
        public boolean realtime;

        public CachedEntry(LogEntry e, boolean rt) {
            this.entry = e;
            this.realtime = rt;
        }
    }

    // 获取当前日志配置
    public static LogConfig getCurrentConfig() {
        return XlogManager.config;
    }

    public static List setWhiteList(List whiteList) {
        XlogManager.whiteList = whiteList;
        return whiteList;
    }

    public static List setBlackList(List blackList) {
        XlogManager.blackList = blackList;
        return blackList;
    }

    public static LogConfig getConfig() {
        return config;
    }

    public static long getSessionStart() {
        return sessionStart;
    }

    public static ArrayList getFilterKeys() {
        return filterKeys;
    }

    public static List getWhiteList() {
        return whiteList;
    }

    public static List getBlackList() {
        return blackList;
    }

    public static LinkedList getPendingQueue() {
        return pendingQueue;
    }

    /**
     * Writes an xlogMonitor/realtimeUpload entry describing the given entry, through the file
     * path.
     */
    public static void reportLogState(XlogManager.LogEntry entry, String status, String error) {
        if (entry == null || TextUtils.isEmpty(status) || error == null) return;
        int metaId = 0;
        String jsonObj = entry.serialize();
        // The substring test avoids parsing bodies without "metaId"; optInt yields 0 when the
        // value is missing or not numeric, and a parse failure also leaves 0.
        if (jsonObj != null && jsonObj.contains("metaId")) {
            try {
                JSONObject obj = new JSONObject(jsonObj);
                metaId = obj.optInt("metaId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        writeEntry(LogEntry.create("xlogMonitor", "realtimeUpload").addString("state", status)
                .addString("type", entry.getType())
                .addString("subType", entry.getSubType())
                .addInt("metaId", metaId)
                .addString("errorMsg", error));
    }
}
