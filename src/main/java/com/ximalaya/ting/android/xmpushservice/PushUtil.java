/*
 * Static helpers for push code: ringer volume as text, cached app version lookups, Huawei
 * account-app detection, network state, and parsing a click message into an XmPushModel while
 * recording the click. The version caches are unsynchronized static fields shared by every caller
 * in the process.
 */
package com.ximalaya.ting.android.xmpushservice;

import com.ximalaya.ting.android.xmutil.NetworkType;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmpushservice.model.PushStat;
import com.ximalaya.ting.android.xmpushservice.model.XmPushModel;

public abstract class PushUtil {
    public static String versionName = "";
    public static int versionCode = 0;

    /**
     * Music volume as a percent truncated to an integer, for example 7 of 15 gives 100 * 7 / 15 =
     * 46.67, returned as "46". Vibrate mode gives "-2" and silent mode "-3". Any other ringer
     * mode, or an exception such as a null AudioManager, gives "-1".
     */
    public static String getVolumeLevel(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                //值在0~100之间，直接返回具体数值
                return String.valueOf((int) (100.0f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / streamMaxVolume));
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                //振动模式
                return "-2";
            } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                //静音模式
                return "-3";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //返回没有取到对应数值
        return "-1";
    }

    public static int getVersionCode(Context context) {
        // 0 doubles as "not loaded", so a real version code of 0 or a failed lookup is retried on
        // every call. A null context returns the cached value without trying.
        if (versionCode != 0 || context == null) {
            return versionCode;
        }
        try {
            versionCode = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        // A null versionName from PackageInfo is stored as is and returned, and because it counts
        // as empty, the next call looks it up again.
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        } else {
            if (context == null) return versionName;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null) versionName = packageInfo.versionName;
                }
            } catch (Exception e) {
                e.printStackTrace();
                versionName = "";
            }
            return versionName;
        }
    }

    /**
     * Returns the installed com.huawei.hwid version code if that app is enabled, 3 if it is
     * installed but disabled, 1 if it is not installed, and -1 on any other exception, for example
     * a null context.
     */
    public static int getHuaweiVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            try {
                if (!packageManager.getApplicationInfo("com.huawei.hwid", 0).enabled) {
                    return 3;
                } else {
                    PackageInfo packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 16);
                    return packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException notFound) {
                notFound.printStackTrace();
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isHuawei() {
        String deviceType = Build.MANUFACTURER;
        if (TextUtils.isEmpty(deviceType)) {
            return false;
        } else {
            // A match needs "huawei" anywhere in the manufacturer name, in any case, or the exact
            // uppercase "HONOR": "HUAWEI" and "Huawei Tech" match, but "honor" does not.
            return "huawei".equalsIgnoreCase(deviceType) || (deviceType.toLowerCase().contains("huawei")
                    || "HONOR".equals(deviceType));
        }
    }

    public static boolean isConnected(Context context) {
        return NetworkType.isNetworkAvailable(context);
    }

    /**
     * Returns null for a null message, for JSON that Gson cannot parse, or when parsing yields
     * null. The provider comes from the message when it is non-empty, otherwise from
     * defaultProvider.
     */
    public static XmPushModel parseAndStatClick(Context context, String message, String defaultProvider) {
        XmPushModel pushModel = null;
        if (message != null) {
            try {
                pushModel = XmPushManager.getGson().fromJson(message, XmPushModel.class);
                if (pushModel == null) return null;
                String provider = defaultProvider;
                if (!TextUtils.isEmpty(pushModel.pushProvider)) provider = pushModel.pushProvider;
                new PushStat(context.getApplicationContext(), pushModel.msgId, provider, pushModel.recSrc,
                        pushModel.recTrack, pushModel.url, pushModel.sendTime).statClick();
                return  pushModel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after an exception in building or sending the click statistic, in which case the
        // already parsed model is still returned even though no click was recorded.
        return pushModel;
    }
}
