/*
 * Serializable request carrying a character id, with sourceType defaulting to 0 when not given.
 */
package com.galnevex.dalravex.data.message.model

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

@Serializable
@KeepAnnotation
data class DeleteAllSessionsByCharacterRequest(
    val characterId: Long,
    val sourceType: Int = 0
)
