/*
 * Serializable request that names the session to delete by its id.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import kotlinx.serialization.Serializable
import androidx.annotation.Keep as KeepAnnotation

@Serializable
@KeepAnnotation
data class DelSessionReq(
    val sessionId: String,
) {
    companion object {
        const val MESSAGE_NAME = "DelSessionReq"
    }
}
