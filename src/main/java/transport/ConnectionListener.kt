/*
 * The empty default body lets implementers ignore status changes.
 */
package transport

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus

/**
 * Follows a connection's status; every change is passed on.
 */
interface ConnectionListener {
    fun onConnectionStatus(status: IMConnectionStatus, message: String?) {}
}
