/*
 * Serializable request holding only a session id, plus a constant naming the class.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import kotlinx.serialization.Serializable

@Serializable
data class QueryUserHistoryReq(val sessionId: String) {
    companion object {
        const val MESSAGE_NAME = "QueryUserHistoryReq"
    }
}
