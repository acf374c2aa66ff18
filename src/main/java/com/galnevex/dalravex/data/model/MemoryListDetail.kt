/*
 * Serializable page of memories, optional important memories and their cap; only pagination has no
 * default, so it must always be supplied.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MemoryListDetail(
    val memories: List<Memory> = emptyList(),
    val importantMemories: List<Memory>? = emptyList(),
    val maxImportantMemoryCount: Int = 3, // 默认最多 3 条重要记忆
    val pagination: Pagination
)
