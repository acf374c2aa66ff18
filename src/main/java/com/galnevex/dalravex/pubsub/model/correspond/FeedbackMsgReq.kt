/*
 * Serializable request naming a session and message, with optional upvote and respond flags that
 * stay null unless set.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@Serializable
@KeepAnnotation
data class FeedbackMsgReq(
        val sessionId: String,
        val msgId: Long,
        val upvote: Boolean? = null,
        val respond: Boolean? = null
) {
    companion object {
        const val MESSAGE_NAME = "FeedbackMsgReq"
    }
}
