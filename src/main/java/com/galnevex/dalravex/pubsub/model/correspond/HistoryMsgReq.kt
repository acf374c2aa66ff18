/*
 * Serializable request with a message id, a count and a session id.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * None of the three fields has a default, so each must be present to decode.
 */
@Serializable
@KeepAnnotation
data class HistoryMsgReq(
    val msgId: Long,
    val count: Int,
    val sessionId: String
) {
    companion object {
        const val MESSAGE_NAME = "HistoryMsgReq"
    }
}
