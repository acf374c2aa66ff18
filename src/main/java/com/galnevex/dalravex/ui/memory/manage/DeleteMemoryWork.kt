/*
 * Does one delete step: the pass from DeleteMemory only opens the confirmation dialog holding the
 * memory, and the pass from ConfirmDeleteMemory sends the request and hands its results to
 * DeleteMemoryResultCollector.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory
import memory.ui.MemoryState

/**
 * 执行一次"删除某条记忆"：
 *  - isAiModel 为 true：只弹出删除确认框并记下待删除的记忆。
 *  - 否则：发 deleteMemory 请求，并把结果收集起来。
 */
internal suspend fun MemoryManageViewModel.deleteMemoryWork(
    isAiModel: Boolean, sessionId: String, memory: Memory
) {
    if (isAiModel) {
        callUpdateState { c -> c.applyMemoryState(memory = memory) }
    } else {
        // collect suspends until the delete flow completes.
        repository.deleteMemory(sessionId, memory.id).collect(
            DeleteMemoryResultCollector(this, memory)
        )
    }
}

/** 显示删除确认框，并记下待删除的记忆。 */
internal fun MemoryState.applyMemoryState(memory: Memory): MemoryState {
    return this.copy(
        showDeleteDialog = true,
        memory = memory,
    )
}
