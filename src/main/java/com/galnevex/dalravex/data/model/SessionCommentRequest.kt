/*
 * Serializable payload naming a session; comment is optional and defaults to null.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SessionCommentRequest(
    val sessionId: String,
    val comment: String? = null
)
