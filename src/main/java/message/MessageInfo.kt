/*
 * Carries one outbound item from a connection to its writer. The kind, id, name and record are
 * fixed at construction, while the timeout and join flag may be set afterwards.
 */
package message

import logrecord.LogRecord

/**
 * One message handed to the writer: [type] 1 a record of the connection's user ([record]), 2 a heartbeat ping,
 * 3 the answer to the server's ping; [uniqueId] the record's requestId (the reply carries it back);
 * [timeoutMillis] how long MessageTimeoutMonitor waits for that reply; [joinMsg] the join (login) request.
 */
class MessageInfo(
    @JvmField val type: Int,
    @JvmField val uniqueId: Long,
    @JvmField val name: String,
    @JvmField val record: LogRecord?
) {
    @JvmField
    var timeoutMillis: Long = 0

    @JvmField
    var joinMsg = false

    override fun toString() = "MessageInfo{type=$type, uniqueId=$uniqueId, name=$name}"
}
