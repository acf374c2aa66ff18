/*
 * A single callback for connection state changes, with optional status info and message text.
 */
package listener

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus
import status.ConnectionStatusInfo

interface ConnectionStateListener {
    fun onConnStateChanged(state: IMConnectionStatus, info: ConnectionStatusInfo?, msg: String?)
}
