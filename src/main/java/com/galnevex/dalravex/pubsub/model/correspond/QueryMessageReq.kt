/*
 * Serializable request naming one message by its Long id within a session.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import kotlinx.serialization.Serializable

@Serializable
data class QueryMessageReq(val msgId: Long, val sessionId: String) {
    companion object {
        const val MESSAGE_NAME = "QueryMessageReq"
    }
}
