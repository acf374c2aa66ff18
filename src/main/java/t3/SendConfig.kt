package t3

/**
 * Options of one request: timeout (ms) until the reply must arrive; the queue options are carried
 * for the writer (priority, expireTime in ms for a request still queued).
 */
data class SendConfig(
    val queueSize: Int,
    val isActiveSend: Boolean,
    val priority: Int,
    val timeout: Long,
    val expireTime: Long
)
