package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 标为已读的内存数据
 */
@Serializable
@Keep
data class MarkReadMemory(
    val updatedCount: Int = 0
)
