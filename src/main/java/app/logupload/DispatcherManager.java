/*
 * Chooses between two upload back ends, LogUploader3 and LogUploader2, from settings stored as
 * JSON under "dispatcher_settings", and forwards each log entry to whichever is current. The
 * constructor loads the settings into a static field and builds only the back end they select.
 * dispatch() builds or swaps the back end lazily when settings.changed is set, then clears the
 * flag. isRunning() and flush() delegate to the current back end; while none is set, isRunning()
 * returns false and flush() does nothing.
 */
package app.logupload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONObject;

import logging.XlogManager;

public class DispatcherManager {

    public Context context;
    public LogConfig config;
    public Handler handler;
    public XlogConfig dispatcher;
    /**
     * Static, so every instance shares it, and each constructor call replaces it with freshly
     * loaded values.
     */
    public static DispatchSettings settings;
    public LogUploader2 legacyDispatcher;
    public LogUploader3 newDispatcher;

    public boolean isRunning() {
        if (dispatcher == null) {
            return false;
        } else {
            return dispatcher.isEnabled();
        }
    }

    public void flush() {
        if (dispatcher != null) {
            dispatcher.onInit();
        }
    }

    public DispatcherManager(Context context, LogConfig config, Handler handler) {
        this.context = context;
        settings = loadSettings(context);
        this.config = config;
        this.handler = handler;
        // Applied here whatever its value, even zero or negative, whereas dispatch() only applies
        // positive intervals.
        LogUploader3.retryBaseMs = settings.interval;
        if (settings.enabled) {
            newDispatcher = new LogUploader3(context, config, handler);
            dispatcher = newDispatcher;
        } else {
            legacyDispatcher = new LogUploader2(context, config, handler);
            dispatcher = legacyDispatcher;
        }
    }

    public void dispatch(XlogManager.LogEntry record) {
        // Both back ends are kept once built, so flipping enabled back and forth reuses the same
        // objects instead of creating new ones.
        if (settings.changed) {
            if (settings.enabled) {
                if (newDispatcher == null) {
                    newDispatcher = new LogUploader3(context, config, handler);
                }
                dispatcher = newDispatcher;
                if (settings.interval > 0) {
                    LogUploader3.retryBaseMs = settings.interval;
                }
            } else {
                if (legacyDispatcher == null) {
                    legacyDispatcher = new LogUploader2(context, config, handler);
                }
                dispatcher = legacyDispatcher;
            }
            settings.changed = false;
        }
        if (dispatcher != null) {
            dispatcher.onReport(record);
        }
    }

    /**
     * Missing or unparsable JSON yields the defaults (enabled true, interval 2000); e.g.
     * {"enableNew":false} gives enabled false with interval 2000, which selects LogUploader2.
     */
    public static DispatchSettings loadSettings(Context context) {
        String s = LogStore.getInstance(context).getString("dispatcher_settings");
        DispatchSettings settings = null;
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject json = new JSONObject(s);
                boolean enableNew = json.optBoolean("enableNew", true);
                int internalNew = json.optInt("internalNew", 2000);
                settings = new DispatchSettings();
                settings.enabled = enableNew;
                settings.interval = internalNew;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (settings == null) {
            settings = new DispatchSettings();
        }
        return settings;
    }


    public static class DispatchSettings {
        public boolean enabled = true;
        public int interval = 2000;
        public boolean changed = false;
    }
}
