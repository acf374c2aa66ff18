package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 记忆详情（包含关联记忆信息）
 */
@Serializable
@Keep
data class MemoryDetail(
    val memory: Memory,
    val relatedMemories: List<Memory>
)
