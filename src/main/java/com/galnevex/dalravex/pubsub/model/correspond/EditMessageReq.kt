/*
 * Serializable request holding a message id, its replacement content and a session id, named by a
 * constant string.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@KeepAnnotation
@Serializable
data class EditMessageReq(val msgId: Long, val content: String, val sessionId: String) {
    companion object {
        const val MESSAGE_NAME = "EditMessageReq"
    }
}
