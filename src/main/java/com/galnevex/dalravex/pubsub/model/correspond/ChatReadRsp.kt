/*
 * Serializable chat-read response holding a result code and a message.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * ChatRead Response.
 */
@Serializable
@KeepAnnotation
data class ChatReadRsp (
        val code: Int,
        val message: String
) {
    companion object {
        /**
         * Matches the class name and, as a companion constant, is not part of the serialized
         * payload.
         */
        const val MESSAGE_NAME = "ChatReadRsp"
    }
}
