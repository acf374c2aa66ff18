/*
 * Routes each MemoryAction to a view-model call or a direct state change. Deletion takes two
 * steps: DeleteMemory passes true, which only opens the confirmation dialog, and
 * ConfirmDeleteMemory closes the dialog, clears the held memory, then passes false to send the
 * request.
 */
package com.galnevex.dalravex.ui.memory.manage

import memory.ui.MemoryAction

/** 按 action 类型分发处理。 */
suspend fun MemoryManageViewModel.handleIntentAction(action: MemoryAction) {
    when (action) {
        is MemoryAction.Refresh -> callRefreshMemoryPage(action.sessionId)
        is MemoryAction.TriggerLoadMore -> callLoadMoreMemoryPage(action.sessionId)
        is MemoryAction.ImportantMemoryExpandClick -> {
            callUpdateState { c ->
                c.copy(isImportantMemoryExpanded = !c.isImportantMemoryExpanded)
            }
        }

        is MemoryAction.DeleteMemory -> callDeleteMemory(
            action.sessionId, action.memory, true
        )

        is MemoryAction.ConfirmDeleteMemory -> {
            // The dialog is closed and its memory cleared before the delete runs, even when the
            // action carries no memory; in that case nothing is deleted.
            callUpdateState { c -> c.copy(showDeleteDialog = false, memory = null) }
            action.memory?.let { callDeleteMemory(action.sessionId, it, false) }
        }

        is MemoryAction.MergeMemory -> callMergeMemory(
            action.sessionId, action.memoryGroup
        )

        is MemoryAction.ConfirmMergeMemory -> {
            // As with delete, the merge dialog is closed first; a null memoryGroup only closes it.
            callUpdateState { c -> c.copy(showMergeDialog = false, memoryGroup = null) }
            action.memoryGroup?.let { callMergeMemory(action.sessionId, it) }
        }

        is MemoryAction.UpdateMemoryImportantFlag -> callMarkMemory(
            action.sessionId, action.memory, action.isImportant
        )
    }
}
