/*
 * Serializable memory group keyed by a time string, with merge-state flags; only merging has a
 * default.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MemoryGroup(
    val time: String,
    val merging: Boolean = false, // 是否正在合并中
    val merged: Boolean,          // 是否已合并
    val memories: List<Memory>     // 该分组内的记忆列表
)
