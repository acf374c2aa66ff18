/*
 * Serializable response pairing an Int code and a message with a ChatMessage that defaults to null
 * when absent from decoded input.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import kotlinx.serialization.Serializable

@Serializable
data class QueryMessageRsp(
    val code: Int,
    val message: String,
    val chatMessage: ChatMessage? = null
) {
    companion object {
        const val MESSAGE_NAME = "QueryMessageRsp"
    }
}
