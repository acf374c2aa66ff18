/*
 * Wraps one MMKV store named "xm_log_mmkv" behind a lazily created process-wide singleton; an
 * empty key returns early before the store is touched.
 */
package app.logupload;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlymmkv.util.MMKVUtil;

/**
 * 日志存储
 */
public class LogStore {
    public static volatile LogStore instance;

    public MMKVUtil mStore;


    public LogStore(Context context) {
        MMKVUtil.initialize(context);
        this.mStore = MMKVUtil.getInstanceByName("xm_log_mmkv");
    }

    /**
     * Double-checked locking on the volatile field builds a single instance; the application
     * context is passed so the singleton keeps no reference to a shorter-lived context.
     */
    public static LogStore getInstance(Context context) {
        if (instance == null) {
            synchronized (LogStore.class) {
                if (instance == null) {
                    instance = new LogStore(context.getApplicationContext());
                }
            }
        }

        return instance;
    }


    /**
     * A null or empty key returns null here; putInt ignores it and getInt returns defValue.
     */
    public String getString(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        return mStore.getString(key);
    }


    public void putInt(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        mStore.saveInt(key, value);
    }

    public int getInt(String key, int defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }

        return mStore.getInt(key, defValue);
    }

}
