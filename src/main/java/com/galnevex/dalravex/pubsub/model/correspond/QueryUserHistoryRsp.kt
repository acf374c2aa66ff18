/*
 * Serializable response holding a numeric code and message, annotated with Keep so code shrinking
 * retains it.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@Serializable
@KeepAnnotation
data class QueryUserHistoryRsp(val code: Int,
                               val message: String) {
    companion object {
        /**
         * Names this message type with the class's own simple name.
         */
        const val MESSAGE_NAME = "QueryUserHistoryRsp"
    }
}
