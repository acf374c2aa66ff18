/*
 * Serializable request for a chat session list, giving a count and a source type that defaults to
 * zero.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * ChatSessionList Request.
 */
@Serializable
@KeepAnnotation
data class ChatSessionListReq(
        val count: Int,
        val sourceType:Int = 0
) {
    companion object {
        /**
         * Same text as the class name; companion members stay out of serialization.
         */
        const val MESSAGE_NAME = "ChatSessionListReq"
    }
}
