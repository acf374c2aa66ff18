/*
 * Serializable request body giving a character and its wanted pinned state.
 */
package com.galnevex.dalravex.data.mine.source

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class TogglePinRequest(
    val characterId: Long,
    val isPinned: Boolean
)
