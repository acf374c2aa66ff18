package codec

import logrecord.LogRecord

/**
 * Records the connection itself sends: heartbeat ping and its answer. See [FrameCodec].
 */
object FrameBuilder {
    const val PING = "XMC.Base.Ping"
    const val PONG = "XMC.Base.Pong"
    const val KICK_OUT = "XMC.Base.KickOut"

    /** A ping that checks the link, or (isReply) the pong that answers the server's ping. */
    @JvmStatic
    fun buildHeartbeat(isReply: Boolean): LogRecord = LogRecord(if (isReply) PONG else PING, ByteArray(0))
}
