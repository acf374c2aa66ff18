/*
 * Serializable request body carrying the id of the character to abandon.
 */
package com.galnevex.dalravex.data.mine.source

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class AbandonCharacterRequest(
    val characterId: Long
)
