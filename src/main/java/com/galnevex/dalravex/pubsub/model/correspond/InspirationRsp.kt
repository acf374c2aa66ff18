/*
 * Serializable response with an Int code, a message, and an inspirations list that defaults to
 * null when absent.
 */
package com.galnevex.dalravex.pubsub.model.correspond

import kotlinx.serialization.Serializable

@Serializable
data class InspirationRsp(
    val code: Int,
    val message: String,
    val inspirations: List<String>? = null
) {
    companion object{
        const val MESSAGE_NAME = "InspirationRsp"
    }
}
