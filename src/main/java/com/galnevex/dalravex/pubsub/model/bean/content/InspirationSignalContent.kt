/*
 * Carries a nullable message id and session id, both defaulting to null so absent fields still
 * deserialize.
 */
package com.galnevex.dalravex.pubsub.model.bean.content

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@Serializable
@KeepAnnotation
data class InspirationSignalContent(
    val msgId: String? = null,
    val sessionId: String? = null
)
