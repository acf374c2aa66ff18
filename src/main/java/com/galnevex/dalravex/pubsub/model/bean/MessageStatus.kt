/*
 * Wraps an integer status code as a serializable inline value class, with named constants and a
 * lookup back from raw codes.
 */
package com.galnevex.dalravex.pubsub.model.bean

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
@Suppress("unused")
value class MessageStatus(val code: Int) {
    companion object {
        val UNKNOWN = MessageStatus(-1)
        val NONE = MessageStatus(0)
        val SUCCESS = MessageStatus(1)
        val PROCESSING = MessageStatus(2)
        val FAILED = MessageStatus(10)

        /**
         * Unmatched codes, such as 5, fall back to UNKNOWN.
         */
        fun toStatus(code: Int) = when (code) {
            0 -> NONE
            1 -> SUCCESS
            2 -> PROCESSING
            10 -> FAILED
            else -> UNKNOWN
        }
    }
}
