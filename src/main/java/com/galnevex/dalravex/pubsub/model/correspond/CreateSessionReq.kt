/*
 * Serializable request to create a session for a character, identity and LLM, where sourceType
 * falls back to 0 when omitted.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import kotlinx.serialization.Serializable
import androidx.annotation.Keep as KeepAnnotation

@Serializable
@KeepAnnotation
data class CreateSessionReq(
    val characterId: Long,
    val identityId: Long,
    val LLMId: Int,
    val forceCreate: Boolean, // 是否强制创建新会话
    val sourceType: Int = 0,
) {
    companion object {
        /**
         * Fixed name string matching the class, readable without an instance.
         */
        const val MESSAGE_NAME = "CreateSessionReq"
    }
}
