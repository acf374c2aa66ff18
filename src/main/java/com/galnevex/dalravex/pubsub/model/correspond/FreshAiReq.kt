/*
 * Serializable request pairing two message ids, reqMsgId and msgId, with a session id; all three
 * fields are required.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@Serializable
@KeepAnnotation
data class FreshAiReq(
        val reqMsgId: Long,
        val msgId: Long,
        val sessionId: String,
) {
    companion object {
        const val MESSAGE_NAME = "FreshAiReq"
    }
}
