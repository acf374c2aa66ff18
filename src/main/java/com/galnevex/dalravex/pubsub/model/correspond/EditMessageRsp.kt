/*
 * Serializable reply with a status code, message text and an optional chat message.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@KeepAnnotation
@Serializable
data class EditMessageRsp(val code: Int, val message: String, val data: ChatMessage? = null) {
    companion object {
        const val MESSAGE_NAME = "EditMessageRsp"
    }
}
