/*
 * Serializable request holding a session id, a numeric local message id, an integer type code and
 * string content; @Keep shields it from code shrinking.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@KeepAnnotation
@Serializable
data class ChatMsgReq(
    val sessionId: String,
    val localMsgId: Long,
    val msgType: Int,
    val content: String
) {
    companion object {
        const val MESSAGE_NAME = "ChatMsgReq"
    }
}
