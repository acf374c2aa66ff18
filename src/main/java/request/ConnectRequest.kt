/*
 * Per-connection state: the ordered address list under three names, the address under test and the
 * connected one, a status whose every change is pushed to one listener, and a failed-join counter.
 * That counter decides whether a busy server is asked again. The status field is volatile, so
 * other threads see its latest value.
 */
package request

import address.HostAddress
import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus
import listener.ConnectionStateListener
import status.ConnectionStatusInfo
import util.RequestIdGenerator

/**
 * Addresses to try, in order, for one connect; as the connection's config (ImConnectionManager's connConfig) it
 * also holds where the link is up, the connection's status and the count of failed joins.
 */
class ConnectRequest {
    var hosts: MutableList<HostAddress> = mutableListOf()

    /** The same list, as the connect steps name it. */
    var ipList: MutableList<HostAddress>
        get() = hosts
        set(value) { hosts = value }

    val hostAddresses: MutableList<HostAddress> get() = hosts

    /** Tags the log lines of this request's connect steps. */
    val requestId = "ImConnect_" + RequestIdGenerator.nextId()

    /** The address whose ping check is running, and the one the link is up on. */
    var currentAddress: HostAddress? = null
    var connectedAddress: HostAddress? = null
    val hostAddress: HostAddress? get() = connectedAddress

    @Volatile
    var status = IMConnectionStatus.IM_IDLE
        /**
         * Only updateStatus changes it, so the listener hears every status change made through
         * this class.
         */
        private set

    /** Hears every status the connection takes (the connection that owns this request). */
    var statusListener: ConnectionStateListener? = null

    /** Joins that failed with a ping timeout or IO error (36/37) since the connection was last up. */
    var retryCount = 0
        private set
    val maxRetry = 3

    /** A server too busy for this login (10009) may be asked again while failed joins are under [maxRetry]. */
    fun isServerBusy() = retryCount < maxRetry

    fun incrementRetry() {
        retryCount++
    }

    fun updateStatus(status: IMConnectionStatus, info: ConnectionStatusInfo?, reason: String?) {
        this.status = status
        // The field is set before the listener runs, so a listener that reads status sees the new
        // value.
        statusListener?.onConnStateChanged(status, info, reason)
    }

    fun setErrorStatus(status: IMConnectionStatus, reason: String?) = updateStatus(status, null, reason)

    /** Ends the state of the last connect attempt (its address under test, its failed joins). */
    fun clearConnection() {
        currentAddress = null
        retryCount = 0
    }
}
