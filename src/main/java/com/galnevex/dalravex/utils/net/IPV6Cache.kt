/*
 * Keeps the first IPv6 address on the device's network interfaces that is neither loopback nor
 * link-local. A background scan runs once when init is called and again on every network change.
 * Scans share one Default-dispatcher scope and a mutex, so a later scan always starts after the
 * earlier one finishes. Readers get the volatile field, which is null while a scan runs, after it
 * fails, or when no address qualifies.
 */
package com.galnevex.dalravex.utils.net

import android.content.Context
import android.content.Intent
import com.ximalaya.ting.android.xmutil.NetworkType
import iputil.IpAddressUtils
import java.net.NetworkInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object IPV6Cache {
    private val mutex = Mutex()
    private val scope = CoroutineScope(Dispatchers.Default)

    @Volatile
    var ipv6Address: String? = null
        private set

    suspend fun getCurrentIPV6() {
        mutex.withLock {
            // This is cleared first, so a failed or empty scan leaves null rather than a stale
            // address from the previous network.
            ipv6Address = null
            try {
                val interfaces = NetworkInterface.getNetworkInterfaces()
                while(interfaces.hasMoreElements()) {
                    val nif = interfaces.nextElement()
                    val addresses = nif.inetAddresses
                    while(addresses.hasMoreElements()) {
                        val address = addresses.nextElement()
                        if (!address.isLoopbackAddress) {
                            val str = address.hostAddress
                            // Skip link-local addresses
                            if (!str.isNullOrBlank() && !str.startsWith("fe80") && IpAddressUtils.isIPv6Address(str)) {
                                ipv6Address = str
                                // The first matching address wins. This return leaves the whole
                                // function and releases the lock on the way out.
                                return
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    fun init() {
        scope.launch { getCurrentIPV6() }
        NetworkType.addNetworkChangeListener(::onNetworkChanged)
    }

    private fun onNetworkChanged(
        context: Context?,
        intent: Intent?,
        newNetWorkType: NetworkType.NetWorkType?,
        newNetType: Int
    ) {
        scope.launch { getCurrentIPV6() }
    }
}
