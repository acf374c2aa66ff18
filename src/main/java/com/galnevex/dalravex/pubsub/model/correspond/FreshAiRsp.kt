/*
 * Serializable response with a status code, a message and an optional chat message.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * Data defaults to null, so input that lacks it still decodes.
 */
@Serializable
@KeepAnnotation
data class FreshAiRsp(
    val code: Int,
    val message: String,
    val data: ChatMessage? = null
) {
    companion object {
        const val MESSAGE_NAME = "FreshAiRsp"
    }
}
