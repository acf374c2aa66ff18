/*
 * Applies the outcome of a memory merge to the shared model.memories list. On success with
 * isOptimized, the source memories are replaced by the merged one. The list is then re-sorted
 * newest first, regrouped and pushed into state, the session is marked read, and the management
 * detail is fetched again. On merge failure, the source cards get memoryTipType 0 instead and a
 * toast is shown.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.utils.log.LogModule
import memory.ui.MemoryState
import memory.ui.UiEffect

// Status of a memory card whose merge has failed
private const val CARD_STATE_MERGE_FAILED = 4

internal suspend fun mergeMemoryUpdate(
    memory: Memory,
    model: MemoryManageViewModel
) {
    // originalIds holds the source ids separated by commas, and non-numeric pieces are dropped, so
    // "12,abc,15" yields [12, 15]; with no ids left, nothing changes.
    val deletedMemoryIds =
        memory.originalIds?.split(",")?.mapNotNull { it.toLongOrNull() }
            ?: emptyList()
    if (deletedMemoryIds.isEmpty()) {
        LogModule.MemoryModule.debug(
            "合并记忆回调更新失败，关联记忆 id 为空"
        )
        return
    }
    // A status other than 4 without isOptimized leaves the list and state untouched.
    if (memory.status != CARD_STATE_MERGE_FAILED) {
        //单个成功，更新
        if (memory.isOptimized) {
            model.memories.removeIf {
                containsMemoryId(
                    deletedMemoryIds,
                    it
                )
            }
            model.memories.add(memory)
            // Sorting by createTime descending places the newly appended merged memory at its time
            // position rather than at the end.
            model.setMemories(
                model.memories.sortedByDescending { it.createTime }
                    .toMutableList()
            )
            val formatMemories = model.callFormatToGroup(model.memories)
            model.callUpdateState { withRefreshedMemories(formatMemories, it) }
            model.callMarkMemoryRead(memory.sessionId)
            val sessionId = model.sessionId
            model.callFetchManagementDetail(sessionId)
        }
    } else {
        //单个失败，更新
        model.setMemories(
            model.memories.map {
                if (deletedMemoryIds.contains(it.id)) {
                    it.copy(
                        memoryTipType = 0
                    )
                } else {
                    it
                }
            }.sortedByDescending { it.createTime }.toMutableList()
        )
        val formatMemories = model.callFormatToGroup(model.memories)
        model.callUpdateState { withReloadedMemories(formatMemories, it) }
        model.callEmitEffect(UiEffect.ShowToast("记忆合并失败，请稍后重试"))
    }
}

private fun containsMemoryId(
    deletedMemoryIds: List<Long>,
    it: Memory
) = deletedMemoryIds.contains(it.id)

internal fun withReloadedMemories(
    formatMemories: List<Memory>,
    state: MemoryState
) = state.copy(
    memoryList = formatMemories
)

internal fun withRefreshedMemories(
    formatMemories: List<Memory>,
    state: MemoryState
) = state.copy(
    memoryList = formatMemories
)
