/*
 * Serializable value record for one language model, keeping point amounts as text.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable
import androidx.annotation.Keep

/**
 * Only id is required; absent keys decode to their defaults.
 */
@Serializable
@Keep
data class LLMInfo(
    val id : Long,

    val name : String = "",
    val description : String = "",
    val chatPoints : String = "",
    val inspirationPoints : String = "",

    val onlineStatus: Int = 0,

    val adminUserId : Long = 0L,

) {
}
