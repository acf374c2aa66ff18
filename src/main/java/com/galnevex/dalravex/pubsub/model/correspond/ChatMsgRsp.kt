/*
 * Serializable response with a status code and message text; reqMsgId and data default to null, so
 * input that omits those fields still decodes.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import kotlinx.serialization.Serializable

@KeepAnnotation
@Serializable
data class ChatMsgRsp(
    val code: Int,
    val message: String,
    val reqMsgId: Long? = null,
    val data: ChatMessage? = null
) {
    companion object {
        const val MESSAGE_NAME = "ChatMsgRsp"
    }
}
