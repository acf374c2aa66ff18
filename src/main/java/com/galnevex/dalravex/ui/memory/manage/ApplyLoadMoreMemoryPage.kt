/*
 * Appends a loaded page to the held memory list, regroups the whole list, and writes the page into
 * MemoryState.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.MemoryGroup
import com.galnevex.dalravex.data.model.MemoryListDetail
import memory.ui.MemoryState

/**
 * 加载更多成功后：追加记忆、重新分组并更新状态。
 */
internal suspend fun MemoryManageViewModel.applyLoadMoreMemoryPage(detail: MemoryListDetail) {
    getMemories().addAll(detail.memories)
    // Regroups all held memories, not only the new page.
    val groups = callFormatToGroup(getMemories())
    // Exactly pageSize items, e.g. 20 of 20, sets isMemoryAutoRefresh true; 7 of 20 sets it false.
    val isFullPage = detail.memories.size == detail.pagination.pageSize
    callUpdateState { c -> c.applyMemoryPage(isFullPage, detail, groups) }
}

internal fun MemoryState.applyMemoryPage(
    isShowMore: Boolean, detail: MemoryListDetail, groups: List<MemoryGroup>
): MemoryState {
    return copy(
        pageNo = pageNo + 1,
        isMemoryAutoRefresh = isShowMore,
        isRefreshing = false,
        isLoadingMore = false,
        importantMemories = detail.importantMemories ?: emptyList(),
        maxImportantMemoryCount = detail.maxImportantMemoryCount,
        groupedMemories = groups,
    )
}
