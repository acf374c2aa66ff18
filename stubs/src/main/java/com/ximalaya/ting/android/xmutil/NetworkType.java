// Stand-in for the maker's absent utility library (xmutil): NetworkType, network kind and
// operator read from ConnectivityManager / TelephonyManager, and network change listeners.
package com.ximalaya.ting.android.xmutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.xmutil.app.XmAppHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkType {
    public enum NetWorkType {
        NETWORKTYPE_INVALID, NETWORKTYPE_WAP, NETWORKTYPE_2G, NETWORKTYPE_3G, NETWORKTYPE_4G, NETWORKTYPE_5G, NETWORKTYPE_WIFI
    }

    private static final List<INetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static boolean receiverRegistered;

    public static NetWorkType getNetWorkType(Context context) {
        return getNetWorkType(context, SystemServiceManager.getConnectivityManager(context));
    }

    @SuppressWarnings("deprecation")
    public static NetWorkType getNetWorkType(Context context, ConnectivityManager cm) {
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return NetWorkType.NETWORKTYPE_INVALID;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetWorkType.NETWORKTYPE_WIFI;
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NetWorkType.NETWORKTYPE_WAP;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetWorkType.NETWORKTYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetWorkType.NETWORKTYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetWorkType.NETWORKTYPE_5G;
            default:
                return NetWorkType.NETWORKTYPE_3G;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetWorkType(context) != NetWorkType.NETWORKTYPE_INVALID;
    }

    public static boolean isConnectToWifi(Context context) {
        return getNetWorkType(context) == NetWorkType.NETWORKTYPE_WIFI;
    }

    /** "wifi", "2g" … "5g", "wap", or "none". */
    public static String getNetworkMode(Context context) {
        NetWorkType type = getNetWorkType(context);
        return type == NetWorkType.NETWORKTYPE_INVALID ? "none" : type.name().substring("NETWORKTYPE_".length()).toLowerCase();
    }

    /** 0 China Mobile, 1 China Unicom, 2 China Telecom, -1 unknown (from the SIM operator code). */
    public static int getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) return -1;
        switch (op) {
            case "46000": case "46002": case "46004": case "46007": case "46008": return 0;
            case "46001": case "46006": case "46009": return 1;
            case "46003": case "46005": case "46011": return 2;
            default: return -1;
        }
    }

    @SuppressWarnings("deprecation")
    public static synchronized void addNetworkChangeListener(INetworkChangeListener listener) {
        if (listener == null) return;
        listeners.add(listener);
        Context app = XmAppHelper.getApplication();
        if (receiverRegistered || app == null) return;
        receiverRegistered = true;
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetWorkType type = getNetWorkType(context);
                for (INetworkChangeListener l : listeners) l.onNetworkChanged(context, intent, type, type.ordinal());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
