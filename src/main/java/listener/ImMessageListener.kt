/*
 * Callbacks the connection makes to its user. The record, status and message arguments may be
 * null, while the error code and flag are primitives and never null.
 */
package listener

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus
import logrecord.LogRecord

/**
 * The connection's user: inbound records that answer no request, status changes, and errors
 * ([onEvent]: code, whether a new login may help, text).
 */
interface ImMessageListener {
    fun onMessage(contentMsg: LogRecord?)

    fun onConnectionStatusChange(status: IMConnectionStatus?, msg: LogRecord?, message: String?)

    fun onEvent(error: Int, flag: Boolean, message: String?)
}
