/*
 * Reports facts about the device's current connection: a carrier name, a network type label,
 * whether the active network claims internet capability, and an IPv4 address. On Wi-Fi, carrier
 * lookups prefer the name cached behind the injected proxy; otherwise they map the numeric code
 * from NetworkType. getIpAddress2 chains the two address methods, trying the WifiManager address
 * first and then scanning interfaces. The address methods catch failures, print them and return an
 * empty string instead of throwing.
 */
package com.galnevex.dalravex.utils.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import com.ximalaya.ting.android.xmutil.NetworkType
import com.ximalaya.ting.android.xmutil.SystemServiceManager
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

class NetworkInfoProvider(
    private val context: Context,
    private val wifiOperatorManagerProxy: WifiOperatorManagerProxy
) {

    fun getOperatorName(context: Context): String {
        // 如果连接的是WIFI,使用WifiOperatorManager获取运营商
        if (NetworkType.isConnectToWifi(context)) {
            val operatorName = wifiOperatorManagerProxy.getOperatorName()
            // A null or empty cached name falls through to the code mapping, which is also what
            // happens before the proxy has a manager set.
            if (operatorName?.isNotEmpty() == true) {
                return operatorName
            }
        }
        // 否则按 NetworkType 的运营商代码返回
        return when (NetworkType.getOperator(context)) {
            0 -> "Mobile"
            1 -> "Unicom"
            2 -> "Telecom"
            else -> "None"
        }
    }

    /**
     * Uses the same codes 0, 1 and 2 as getOperatorName but returns display labels, and never
     * consults the Wi-Fi proxy.
     */
    fun getOperatorDisplayName(context: Context): String {
        return when (NetworkType.getOperator(context)) {
            0 -> "中国移动"
            1 -> "中国联通"
            2 -> "中国电信"
            else -> "未知"
        }
    }



    fun getLocalIpv4Address(): String {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in interfaces) {
                val addresses = Collections.list(networkInterface.inetAddresses)
                for (address in addresses) {
                    if (!address.isLoopbackAddress && !address.isLinkLocalAddress) {
                        val ip = address.hostAddress ?: ""
                        // IPv6 text always contains a colon, so this keeps IPv4 only; the first
                        // match wins, so interface enumeration order decides the result.
                        if (ip.indexOf(':') < 0) {
                            return ip
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Reached when no interface has a qualifying IPv4 address or enumeration threw.
        return ""
    }

    fun getNetworkTypeName(context: Context): String {
        val connectivityManager = SystemServiceManager.getConnectivityManager(context)
        return getNetworkTypeNameUpper(context, connectivityManager!!)
    }

    fun getNetworkTypeNameUpper(
        context: Context,
        connectivityManager: ConnectivityManager
    ): String {
        val netWorkType = NetworkType.getNetWorkType(context, connectivityManager)
        // Null and NETWORKTYPE_INVALID both become an empty string, so callers only need an
        // emptiness check.
        return if (netWorkType != null && netWorkType != NetworkType.NetWorkType.NETWORKTYPE_INVALID)
            netWorkType.name.uppercase(Locale.US)
        else ""
    }

    fun getWifiIpAddress(): String {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: Network? = connectivityManager.activeNetwork
            val networkCapabilities = activeNetwork?.let {
                connectivityManager.getNetworkCapabilities(it)
            }
            if (networkCapabilities == null) {
                return ""
            }
            val transportForWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            // A non-Wi-Fi active network skips this block and ends at the empty string below.
            if (transportForWifi) {
                val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // The int holds the first octet in its lowest byte, so 0x0100A8C0 is read byte by
                // byte from the low end as 192.168.0.1.
                val ipAddress = wm.connectionInfo.ipAddress
                return (ipAddress and 0xFF).toString() + "." +
                        (ipAddress shr 8 and 0xFF) + "." +
                        (ipAddress shr 16 and 0xFF) + "." +
                        (ipAddress shr 24 and 0xFF)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun hasInternetCapability(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: Network? = connectivityManager.activeNetwork
        val networkCapabilities = activeNetwork?.let {
            connectivityManager.getNetworkCapabilities(it)
        }
        if (networkCapabilities == null) {
            return false
        }
        // This is the declared capability only; it does not check that the network was validated
        // as reachable.
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun getIpAddress2(): String {
        try {
            // Wi-Fi is tried first so the active Wi-Fi link's address wins over whichever
            // interface the scan reaches first.
            val wifiIpAddress = getWifiIpAddress()
            if (wifiIpAddress.isNotEmpty()) {
                return wifiIpAddress
            }

            val ret = getLocalIpv4Address()
            if (ret.isNotEmpty()) {
                return ret
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
