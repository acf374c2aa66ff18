package com.galnevex.dalravex.data.mine.source

import annotation.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming characterId changes the payload.
 */
@Serializable
@KeepAnnotation
data class AbandonCharacterRequest(
    val characterId: Long
)
