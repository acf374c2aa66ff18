/*
 * Merges one fetched page into the view model. An empty page marks the list as ended. Otherwise
 * the page is appended to the shared model.memories list, which is then regrouped and written into
 * MemoryState along with the next page number, and the session is marked read.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.MemoryListDetail
import memory.ui.MemoryState

internal suspend fun applyRefreshedDetail(
    detail: MemoryListDetail,
    model: MemoryManageViewModel,
    sessionId: String
) {
    if (detail.memories.isEmpty()) {
        model.callUpdateState { markEndReached(it) }
    } else {
        model.memories.addAll(detail.memories)
        val formatMemories = model.callFormatToGroup(model.memories)
        // A full page is taken to mean more may follow: with pageSize 20, 20 items give hasMore
        // true and 13 give false.
        val hasMore = detail.memories.size == detail.pagination.pageSize
        model.callUpdateState {
            applyPageDetail(hasMore, detail, formatMemories, it)
        }
        model.callMarkMemoryRead(sessionId)
    }
}

private fun markEndReached(it: MemoryState) =
    it.copy(loading = false, error = false, reachedEnd = true, hasMore = false)

private fun applyPageDetail(
    hasMore: Boolean,
    detail: MemoryListDetail,
    formatMemories: List<Memory>,
    it: MemoryState
) = it.copy(
    loading = false,
    error = false,
    reachedEnd = false,
    pageNo = it.pageNo + 1,
    hasMore = hasMore,
    importantMemories = detail.importantMemories ?: emptyList(),
    maxImportantCount = detail.maxImportantMemoryCount,
    memoryList = formatMemories
)
