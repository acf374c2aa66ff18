package com.galnevex.dalravex.data.mine.source

import annotation.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so each must be set when building a request.
 */
@Serializable
@KeepAnnotation
data class TogglePinRequest(
    val characterId: Long,
    val isPinned: Boolean
)
