/*
 * Wraps an integer status code in an inline value class, so equality compares the code alone. The
 * companion holds the known values, and resolve maps a stored code back to one of them.
 */
package com.galnevex.dalravex.pubsub.model.bean

import kotlinx.serialization.Serializable

/**
 *
 * 消息本地状态 code 值集合
 * 0.发信中 1.已发送 2.已收到 3.已阅读
 */
@JvmInline
@Serializable
value class MessageLocalStatus(val code: Int) {
    companion object {
        val UNKNOWN = MessageLocalStatus(-1)
        val PENDING = MessageLocalStatus(0)
        val SENT = MessageLocalStatus(1)
        val DELIVERED = MessageLocalStatus(2)
        val READ = MessageLocalStatus(3)

        /**
         * Any code outside 0 to 3 gives UNKNOWN. For example, resolve(7) and resolve(-1) both
         * return the -1 value.
         */
        fun resolve(code: Int) = when (code) {
            0 -> PENDING
            1 -> SENT
            2 -> DELIVERED
            3 -> READ
            else -> UNKNOWN
        }
    }

    val isDelivered: Boolean
        get() = this == DELIVERED

    val isSent: Boolean
        get() = this == SENT

    /**
     * PENDING and READ are true here together, while SENT, DELIVERED and UNKNOWN are false.
     */
    val isPendingOrRead: Boolean
        get() = this == PENDING || this == READ

    val isRead: Boolean
        get() = this == READ
}
