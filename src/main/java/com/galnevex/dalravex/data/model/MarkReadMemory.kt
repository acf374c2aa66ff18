package com.galnevex.dalravex.data.model

import annotation.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * 标为已读的内存数据
 */
@Serializable
@KeepAnnotation
data class MarkReadMemory(
    val updatedCount: Int = 0
)
