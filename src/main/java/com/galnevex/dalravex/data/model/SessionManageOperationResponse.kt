/*
 * Serializable result carrying a success flag, a message and an optional payload.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class SessionManageOperationResponse(
    val success: Boolean,
    val message: String,
    @Contextual
    val data: Any? = null
)
