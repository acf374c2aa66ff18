package message

/**
 * Heartbeat settings of a connection, in milliseconds: check interval in the background and in the
 * foreground; resetByMsg lets any heartbeat frame count as the answer to a check.
 */
class ConnectOptions(
    @JvmField val backInterval: Int,
    @JvmField val frontInterval: Int,
    @JvmField val resetByMsg: Boolean
)
