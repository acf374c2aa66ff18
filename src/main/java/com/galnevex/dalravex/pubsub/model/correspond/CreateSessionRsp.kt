/*
 * Serializable reply to a session-creation request, carrying a code, a message, an optional
 * session detail and a new-session flag.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import kotlinx.serialization.Serializable
import androidx.annotation.Keep as KeepAnnotation

@Serializable
@KeepAnnotation
data class CreateSessionRsp(
    val code: Int,
    val message: String,
    val data: SessionDetail? = null,
    val isNewSession: Boolean = false,
) {
    companion object {
        const val MESSAGE_NAME = "CreateSessionRsp"
    }

    /**
     * Nested payload holding only the session's id string.
     */
    @Serializable
    @KeepAnnotation
    data class SessionDetail(
        val sessionId: String,
    )
}
