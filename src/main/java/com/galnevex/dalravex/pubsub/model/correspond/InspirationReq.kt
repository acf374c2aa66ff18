/*
 * Serializable request carrying only a required session id; Keep stops code shrinking from
 * removing or renaming the class.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@Serializable
@KeepAnnotation
data class InspirationReq (
    val sessionId: String
) {
    companion object {
        const val MESSAGE_NAME = "InspirationReq"
    }
}
