/*
 * Serializable response with a status code, a message and a list of chat messages.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * Messages defaults to an empty list, so input without it decodes to an empty list rather than
 * null.
 */
@Serializable
@KeepAnnotation
data class HistoryMsgRsp(
    val code: Int,
    val message: String,
    val messages: List<ChatMessage> = emptyList()
) {
    companion object {
        const val MESSAGE_NAME = "HistoryMsgRsp"
    }
}
