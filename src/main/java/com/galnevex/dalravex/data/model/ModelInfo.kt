package com.galnevex.dalravex.data.model

import annotation.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * Fields missing from the input decode to these defaults instead of failing.
 */
@Serializable
@KeepAnnotation
data class ModelInfo(
    val llmId: Int = 0,
    val llmName: String = "",
)
