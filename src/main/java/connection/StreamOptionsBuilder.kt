package connection

import android.content.Context
import message.ConnectOptions

/**
 * Builds a [StreamOptions] for one app: heartbeat interval and timeout in milliseconds (the socket
 * read gives up after both without a byte), automatic reconnect 1.5 s after a break, and whether a
 * send fails at once while no socket is up (otherwise it waits in the queue).
 */
class StreamOptionsBuilder(context: Context, private val appName: String, private val appId: String) {
    private var heartbeatInterval = 270_000
    private var heartbeatTimeout = 5_000
    private var autoReconnect = true
    private var sendFailWhenDisconnect = false

    fun setHeartbeatInterval(interval: Int) = apply { heartbeatInterval = interval }

    fun setHeartbeatTimeout(timeout: Int) = apply { heartbeatTimeout = timeout }

    fun setAutoReconnect(enable: Boolean) = apply { autoReconnect = enable }

    fun setSendFailWhenDisconnect(enable: Boolean) = apply { sendFailWhenDisconnect = enable }

    fun build(): StreamOptions = StreamOptions(
        "$appName-$appId",
        ConnectOptions(heartbeatInterval, heartbeatInterval, true),
        heartbeatInterval + heartbeatTimeout,
        autoReconnect,
        sendFailWhenDisconnect
    )
}
