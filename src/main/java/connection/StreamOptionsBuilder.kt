/*
 * Chained setters each return the builder through apply, and build turns the four settings into
 * one StreamOptions. No value is checked, so zero or negative numbers pass through unchanged.
 */
package connection

import android.content.Context
import message.ConnectOptions

/**
 * Builds a [StreamOptions] for one app: heartbeat interval and timeout in milliseconds (the socket
 * read gives up after both without a byte), whether the connection follows network changes itself
 * (a break of the link is reconnected 1.5 s later either way), and whether a send fails at once while
 * no socket is up (otherwise it is queued for the socket being connected; after a break it fails).
 */
class StreamOptionsBuilder(private val context: Context, private val appName: String, private val appId: String) {
    private var heartbeatInterval = 270_000
    private var heartbeatTimeout = 5_000
    private var autoReconnect = true
    private var sendFailWhenDisconnect = false

    fun setHeartbeatInterval(interval: Int) = apply { heartbeatInterval = interval }

    fun setHeartbeatTimeout(timeout: Int) = apply { heartbeatTimeout = timeout }

    fun setAutoReconnect(enable: Boolean) = apply { autoReconnect = enable }

    fun setSendFailWhenDisconnect(enable: Boolean) = apply { sendFailWhenDisconnect = enable }

    /**
     * The interval is passed twice to ConnectOptions, and the read timeout is interval plus
     * timeout: with the defaults, 270000 + 5000 = 275000 ms. The client name joins the two strings
     * with a hyphen, so name "demo" and id "7" give "demo-7".
     */
    fun build(): StreamOptions = StreamOptions(
        context,
        "$appName-$appId",
        ConnectOptions(heartbeatInterval, heartbeatInterval, true),
        heartbeatInterval + heartbeatTimeout,
        autoReconnect,
        sendFailWhenDisconnect
    )
}
