/*
 * Static helpers for the tracing code: URL decoding with a fallback that escapes stray percent and
 * plus signs and reports failures through the trace config, an explore switch kept in the trace
 * preferences, toasts that move to the main thread, and a stored first-install timestamp. The
 * switch methods read the context from the TraceApi singleton and fall back to a default when it
 * is null. The install time is saved to preferences on its first lookup, so later calls skip the
 * package manager.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.ting.android.xmutil.ProcessUtil;
import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import app.trace.config.TraceApi;
import app.trace.config.TraceConfig;
import app.trace.config.TraceConfigLoader;

public abstract class AppUtil {
    // 先转义不成对的 % 和 +，再按 utf-8 解码
    public static String decodeUrl(String data) throws UnsupportedEncodingException {
        // Matches a % that is not followed by two hex digits, so "50%off" becomes "50%25off" and
        // URLDecoder no longer rejects it.
        String pattern = "%(?![0-9a-fA-F]{2})";
        data = data.replaceAll(pattern, "%25");
        // Escaping every + keeps it literal, because URLDecoder would otherwise turn it into a
        // space; "a+b" therefore decodes to "a+b".
        data = data.replaceAll("\\+", "%2B");
        return URLDecoder.decode(data, "utf-8");
    }

    public static Application getApplication() {
        return XmAppHelper.getApplication();
    }

    // 解码失败时上报错误并返回 null
    public static String decodeUrlSafely(String data) {
        String encodeData = null;
        try {
            // The strict decode runs first, and the fallback runs only if it throws, so valid
            // input still has + turned into a space here.
            encodeData = URLDecoder.decode(data, "utf-8");
        } catch (Throwable e) {
            try {
                encodeData = decodeUrl(data);
            } catch (Throwable e1) {
                // Both attempts failed, so the raw input and the first error's message are
                // reported and null is returned.
                TraceConfig traceConfig = TraceApi.getInstance().getTraceConfig();
                Map map = new HashMap<>();
                map.put("result", "data : " + data);
                map.put("errMsg", "getEncodeData err : " + e.getMessage());
                map.put("cid", traceConfig.getCid());
                map.put("localCid", traceConfig.getCid());
                TraceConfigLoader.reportTrace(traceConfig, map);
            }
        }
        return encodeData;
    }

    public static boolean isExploreSwitchOn() {
        Context context = TraceApi.getInstance().getContext();
        if (context == null) {
            return false;
        }
        // Defaults to on when the key was never written.
        return TraceConfig.getPrefs(context).getBoolean("EXPLORE_SWITCH_KEY", true);
    }

    public static String getProcessName() {
        return ProcessUtil.getProcessName(getApplication());
    }

    public static Activity getTopActivity() {
        return XmAppHelper.getTopActivity();
    }

    public static void runOnUiThread(Runnable r) {
        XmAppHelper.runOnUiThread(r);
    }

    public static void setExploreSwitch(boolean isOn) {
        Context context = TraceApi.getInstance().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = TraceConfig.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("EXPLORE_SWITCH_KEY", isOn);
        // apply() writes asynchronously, and isExploreSwitchOn reads the same key from the same
        // preferences.
        editor.apply();
    }

    public static void showToast(final Context context, final String sign) {
        if (!TextUtils.isEmpty(sign)) {
            // Off the main thread the toast is posted to the UI thread, because a Toast needs a
            // Looper thread; a null or empty sign shows nothing.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                Toast.makeText(context, sign, Toast.LENGTH_LONG).show();
            } else {
                AppUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, sign, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    // 13 位且不晚于当前时间的毫秒时间戳
    public static boolean isValidTimestamp(String time) {
        // Requiring 13 digits accepts millisecond values from 1000000000000 up to now. A 10-digit
        // seconds value, a future time or a non-number returns false.
        if (!TextUtils.isEmpty(time) && time.length() == 13) {
            try {
                long value = Long.parseLong(time);
                return value > 0 && value <= System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static String getFirstInstallTime(Context context) {
        // A previously stored value is returned without querying the package manager.
        String firstInstallTime = TraceConfig.getPrefString(context, "key_first_install_time", "");
        if (!TextUtils.isEmpty(firstInstallTime)) {
            return firstInstallTime;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If the lookup throws, firstInstallTime stays the empty string, which fails the check
            // below.
            firstInstallTime = String.valueOf(packageInfo.firstInstallTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Both branches store the result, so when the package time is invalid the current time
        // becomes the permanent stored value.
        if (isValidTimestamp(firstInstallTime)) {
            TraceConfig.saveString(context, "key_first_install_time", firstInstallTime);
            return firstInstallTime;
        } else {
            firstInstallTime = String.valueOf(System.currentTimeMillis());
            TraceConfig.saveString(context, "key_first_install_time", firstInstallTime);
            return firstInstallTime;
        }
    }
}
