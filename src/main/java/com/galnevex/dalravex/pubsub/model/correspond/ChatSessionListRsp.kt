/*
 * Serializable chat session list response with a code, a message and sessions that become an empty
 * list when the field is missing, while an explicit null stays null.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import kotlinx.serialization.Serializable

/**
 * ChatSessionList Response.
 */
@Serializable
@KeepAnnotation
data class ChatSessionListRsp(
        val code: Int,
        val message: String,
        val sessions: List<ChatSession>? = emptyList()
) {
    companion object {
        /**
         * Equals the class name and is never serialized.
         */
        const val MESSAGE_NAME = "ChatSessionListRsp"
    }
}
