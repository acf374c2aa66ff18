/*
 * Builds heartbeat messages: MessageInfo gets 2 and PING for a heartbeat, or 3 and PONG for its
 * acknowledgement, together with the caller's id and record.
 */
package factory

import codec.FrameBuilder
import logrecord.LogRecord
import message.MessageInfo

/** Heartbeat messages for the writer; [record] null lets the writer build the frame (FrameBuilder.buildHeartbeat). */
object MessageFactory {
    @JvmStatic
    fun createHeartbeat(uniqueId: Long, record: LogRecord?) = MessageInfo(2, uniqueId, FrameBuilder.PING, record)

    @JvmStatic
    fun createHeartbeatAck(uniqueId: Long, record: LogRecord?) = MessageInfo(3, uniqueId, FrameBuilder.PONG, record)
}
