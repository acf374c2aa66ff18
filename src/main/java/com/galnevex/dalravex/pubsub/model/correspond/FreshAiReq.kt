package com.galnevex.dalravex.pubsub.model.correspond

import annotation.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails when any is missing.
 */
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
