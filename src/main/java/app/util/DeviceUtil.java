/*
 * Static device and app checks for the trace code (debuggable build, live network, locked screen),
 * plus a message trimmer and a stack-trace logger. Each check returns false on a null argument
 * instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.xmutil.Logger;

/** Device and app state checks of the trace SDK. */
public abstract class DeviceUtil {
    public static boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the installed app's flags, not whether a debugger is
        // attached.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // offline; isConnected then rules out a network that is still connecting.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isLockScreen(Activity activity) {
        if (activity == null) return false;
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /** Null-safe message, at most 200 characters. */
    public static String formatMessage(String message) {
        if (message == null) return "";
        // A 250-character message keeps characters 0 to 199, and one of exactly 200 comes back as
        // is.
        return message.length() > 200 ? message.substring(0, 200) : message;
    }

    public static void logException(Throwable e) {
        // Writes the whole stack trace, causes included, as one error entry under the tag
        // XMTraceApi.
        Logger.e("XMTraceApi", android.util.Log.getStackTraceString(e));
    }
}
