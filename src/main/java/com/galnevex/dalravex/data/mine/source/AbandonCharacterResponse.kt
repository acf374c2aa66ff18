package com.galnevex.dalravex.data.mine.source

import annotation.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * A payload without success decodes as true because of the default.
 */
@Serializable
@KeepAnnotation
data class AbandonCharacterResponse(
    val success: Boolean = true
)
