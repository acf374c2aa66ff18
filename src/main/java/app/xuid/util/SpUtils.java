/*
 * Holds one process-wide SharedPreferences file and recovers lazily when it is missing.
 * getInstance creates a single SpUtils with double-checked locking. The constructor takes a
 * Context from the caller, then from xuid.XuidManager, then from AppUtils. Every getter and setter
 * retries through initDefaultPrefs while prefs is null; if no Context is found, reads return the
 * caller's default and writes are dropped.
 */
package app.xuid.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.net.AppUtils;

import xuid.XuidManager;

public class SpUtils {

    public static final String SP_TAG = "OooOOOO";
    private static final String XUID_SP_NAME = "xUid_SpUtils";
    /**
     * Being volatile lets the double-checked lock in getInstance hand a fully built instance to
     * other threads.
     */
    public static volatile SpUtils instance = null;
    public SharedPreferences prefs;

    public static SpUtils getDefaultInstance() {
        return getInstance(null, "", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's arguments take effect; later calls return the same instance, whatever
     * name or mode they pass. A null spName throws NullPointerException in the blank check.
     */
    public static SpUtils getInstance(Context context, String spName, int mode) {
        // a blank name falls back to the default preferences file
        boolean isBlankStr = true;
        // "" or "   " selects xUid_SpUtils, while "a" is used as given.
        for (int i = 0; i < spName.length(); ++i) {
            if (!Character.isWhitespace(spName.charAt(i))) {
                isBlankStr = false;
                break;
            }
        }
        String realName = isBlankStr ? XUID_SP_NAME : spName;

        if (instance == null) {
            synchronized (SpUtils.class) {
                if(instance == null) {
                    instance = new SpUtils(context, realName, mode);
                }
            }
        }

        return instance;
    }

    public SpUtils(Context context, String spName, int mode) {
        // A null context is replaced by the application from xuid.XuidManager, then by the one
        // from AppUtils. If both are null, prefs stays null and is retried on first use.
        if(context == null) {
            context = XuidManager.getDefaultInstance().getApplication();
        }

        if(context == null) {
            context = AppUtils.getApplication();
        }

        if(context != null) {
            prefs = context.getSharedPreferences(spName, mode);
        }

        if(prefs == null) {
            Logger2.logError(SP_TAG, "initialize SPUTILS sp failed!!!!! context is " + (context == null ? "null" : context.toString()));
        }
    }


    public void putString2(String key, String value) {
        if(prefs == null) {
            if(!this.initDefaultPrefs()) {
                return;
            }
        }

        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defVal) {
        if(prefs == null) {
            if(!this.initDefaultPrefs()) {
                return defVal;
            }
        }

        return prefs.getString(key, defVal);
    }




    public void putBoolean2(String key, boolean value) {
        if(prefs == null) {
            if(!this.initDefaultPrefs()) {
                return;
            }
        }

        prefs.edit().putBoolean(key, value).apply();
    }


    public boolean getBoolean(String key, boolean defVal) {
        if(prefs == null) {
            if(!this.initDefaultPrefs()) {
                return defVal;
            }
        }

        return prefs.getBoolean(key, defVal);
    }

    /**
     * Synchronized on the instance. It always opens xUid_SpUtils in MODE_PRIVATE, not the name
     * given to the constructor, and returns whether prefs is now usable.
     */
    public final synchronized boolean initDefaultPrefs() {
        Context context = XuidManager.getDefaultInstance().getApplication();
        if(context == null) {
            context = AppUtils.getApplication();
        }

        if(context != null) {
            prefs = context.getSharedPreferences(XUID_SP_NAME, Context.MODE_PRIVATE);
        }

        if(prefs == null) {
            Logger2.logError(SP_TAG, "create default sp failed!!!!! context is " + (context == null ? "null" : context.toString()));
        }

        return prefs != null;
    }

}
