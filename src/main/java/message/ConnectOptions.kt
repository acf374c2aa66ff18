package message

/**
 * Heartbeat settings of a connection, in milliseconds: check interval in the background and in the
 * foreground; resetByMsg lets any heartbeat frame count as the answer to a check. needPingCheck: a new
 * socket must answer a ping before it is handed on (DefaultSocketConnector).
 */
class ConnectOptions(
    @JvmField val backInterval: Int,
    @JvmField val frontInterval: Int,
    @JvmField val resetByMsg: Boolean,
    @JvmField val needPingCheck: Boolean = true
)
