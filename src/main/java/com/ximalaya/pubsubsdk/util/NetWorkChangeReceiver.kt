/*
 * Reacts to connectivity-change broadcasts by passing the intent to every listener in a shared
 * static list and then logging the active network info. Broadcasts with any other action are
 * dropped before dispatch. Callers register and unregister through the companion, and the list is
 * shared by all receiver instances.
 */
package com.ximalaya.pubsubsdk.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import com.ximalaya.ting.android.xmutil.Logger
import com.ximalaya.ting.android.xmutil.NetworkType
import com.ximalaya.ting.android.xmutil.SystemServiceManager
import java.util.concurrent.CopyOnWriteArrayList

internal class NetWorkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        var it: NetworkInfo?
        Logger.d("NetWorkChangeReceiver", "网络发送了变化")
        // A null or different action returns here, so listeners hear only connectivity changes.
        if (intent.action == null || intent.action != "android.net.conn.CONNECTIVITY_CHANGE") {
            return
        }
        // This iterator walks a snapshot of the copy-on-write list, so listeners added or removed
        // during dispatch don't disturb this loop.
        val it2: Iterator<NetworkChangeListener> = listeners.iterator()
        while (it2.hasNext()) {
            it2.next().onNetworkChanged(context, intent)
        }
        val connectivityManager =
            SystemServiceManager.getConnectivityManager(context)
        // Listeners were already notified, so a failure here only skips the log line.
        try {
            it = connectivityManager.getActiveNetworkInfo()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        val sb = StringBuilder()
        sb.append("NetWorkChangeReceiver : netInfo ")
        sb.append(it)
        Logger.log(sb.toString())
    }

    interface NetworkChangeListener {
        fun onNetworkChanged(context: Context, intent: Intent)
    }

    companion object {
        private val listeners = CopyOnWriteArrayList<NetworkChangeListener>()

        @Volatile
        var networkType: NetworkType.NetWorkType? = NetworkType.NetWorkType.NETWORKTYPE_INVALID

        /**
         * Null is ignored and a listener already present is not added twice.
         */
        fun addListener(networkChangeListener: NetworkChangeListener?) {
            if (networkChangeListener != null) {
                if (!listeners.contains(networkChangeListener)) {
                    listeners.add(networkChangeListener)
                }
            }
        }

        fun removeListener(networkChangeListener: NetworkChangeListener?) {
            if (networkChangeListener == null) {
                return
            }
            listeners.remove(networkChangeListener)
        }
    }
}
