/*
 * Serializable request carrying only a session id, plus a constant name string in its companion.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@KeepAnnotation
@Serializable
data class ChatReadReq(
    val sessionId: String,
) {
    companion object {
        const val MESSAGE_NAME = "ChatReadReq"
    }
}
