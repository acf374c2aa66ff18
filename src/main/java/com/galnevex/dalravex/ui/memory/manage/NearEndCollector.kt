package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import kotlinx.coroutines.flow.FlowCollector
import memory.ui.MemoryAction

// Requests the next page once the last visible item comes within the threshold of the list end.
internal class NearEndCollector(
    private val threshold: Int,
    private val onLoadMore: (MemoryAction) -> Unit,
    private val sessionId: String,
) : FlowCollector<LazyListLayoutInfo> {
    override suspend fun emit(value: LazyListLayoutInfo) {
        // With no visible items this falls back to index 0.
        var sentinelItem = value.visibleItemsInfo.lastOrNull()?.index ?: 0
        // Example: 20 items, threshold 3 gives 15, so loading starts once index 15 shows. With no
        // items the value is negative, so loading starts.
        val autoLoadNearEnd = value.totalItemsCount - 2 - threshold
        if (sentinelItem >= autoLoadNearEnd) onLoadMore(MemoryAction.TriggerLoadMore(sessionId))
    }
}
