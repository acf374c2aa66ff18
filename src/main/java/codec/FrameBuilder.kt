/*
 * Builds the LogRecords the writer encodes: heartbeats with empty content under the constant
 * names, and user messages stamped with their uniqueId as requestId. buildMessage mutates the
 * message's own record in place rather than copying it. It throws NullPointerException when that
 * record is null.
 */
package codec

import logrecord.LogRecord
import message.MessageInfo

/**
 * Records the writer sends: heartbeat ping and its answer, and the messages of the connection's user. See [FrameCodec].
 */
object FrameBuilder {
    /**
     * These strings are matched against messageName exactly, so they must equal the wire names
     * byte for byte.
     */
    const val PING = "XMC.Base.Ping"
    const val PONG = "XMC.Base.Pong"
    const val KICK_OUT = "XMC.Base.KickOut"

    /** A ping that checks the link, or (isReply) the pong that answers the server's ping. */
    @JvmStatic
    fun buildHeartbeat(isReply: Boolean): LogRecord = LogRecord(if (isReply) PONG else PING, ByteArray(0))

    /** The record a message of the connection's user carries, under the message's requestId. */
    @JvmStatic
    fun buildMessage(message: MessageInfo): LogRecord = message.record!!.apply { requestId = message.uniqueId }
}
