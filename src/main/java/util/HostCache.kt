/*
 * A process-wide set of IP strings, concurrent so connect threads can add, remove and read at the
 * same time. filterAvailable drops any element that is not a HostAddress and every address whose
 * IP is in the set, keeping the original order.
 */
package util

import address.HostAddress
import java.util.concurrent.ConcurrentHashMap

/**
 * The "dark room": IPs whose last connect or ping check failed. A connect tries the other addresses first
 * (DefaultSocketConnector.filterDarkRoomIps); when all are in here they are let out and tried again.
 */
class HostCache private constructor() {
    @JvmField
    val darkRoomHosts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The addresses of [list] whose IP is not in the dark room, in order. */
    fun filterAvailable(list: List<*>): MutableList<HostAddress> =
        list.filterIsInstance<HostAddress>().filterTo(ArrayList()) { it.ip !in darkRoomHosts }

    companion object {
        private val instance = HostCache()

        @JvmStatic
        fun getInstance(): HostCache = instance
    }
}
