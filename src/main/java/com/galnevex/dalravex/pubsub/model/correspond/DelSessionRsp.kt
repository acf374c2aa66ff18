/*
 * Serializable reply holding a numeric status code and message text, named by a constant string.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@KeepAnnotation
@Serializable
data class DelSessionRsp(val code: Int, val message: String) {
    companion object {
        const val MESSAGE_NAME = "DelSessionRsp"
    }
}
