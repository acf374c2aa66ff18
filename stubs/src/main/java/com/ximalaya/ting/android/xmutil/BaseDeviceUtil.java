// Stand-in for the maker's absent utility library (xmutil): BaseDeviceUtil, device and package facts.
package com.ximalaya.ting.android.xmutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;

public class BaseDeviceUtil {
    private static String channel;

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The channel from the manifest meta-data "channel", "" when the package has none. */
    public static String getChannelInApk(Context context) {
        if (channel == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Object value = info.metaData == null ? null : info.metaData.get("channel");
                channel = value == null ? "" : value.toString();
            } catch (Exception e) {
                return "";
            }
        }
        return channel;
    }

    public static boolean hasChannel() {
        return channel != null && !channel.isEmpty();
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /** The hardware address of wlan0 when on Wi-Fi, "" otherwise or when the system hides it. */
    public static String getLocalMacAddress(Context context, boolean isWifi) {
        if (!isWifi) return "";
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "" unless the app may read the device id (privileged on Android 10 and later). */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }
}
