/*
 * Serializable reply carrying a numeric code and message text, plus a ChatMessage that defaults to
 * null when absent.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import kotlinx.serialization.Serializable

@Serializable
@KeepAnnotation
data class FeedbackMsgRsp(
        val code: Int,
        val message: String,
        val chatMessage: ChatMessage? = null
) {
    companion object {
        const val MESSAGE_NAME = "FeedbackMsgRsp"
    }
}
