/*
 * Watches the list layout and passes each snapshot to NearEndCollector to request the next page,
 * but only while no load is running and more pages exist.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.filter
import memory.ui.MemoryAction
import memory.ui.MemoryState

internal suspend fun loadMoreNearEnd(
    listState: LazyListState,
    state: MemoryState,
    threshold: Int,
    onLoadMore: (MemoryAction) -> Unit,
    sessionId: String,
) {
    // Example: with 20 items and a threshold of 3, TriggerLoadMore fires once the last visible
    // index reaches 15.
    snapshotFlow { listState.layoutInfo }
        .filter { !state.isLoadingMore && state.hasMore }
        .collect(NearEndCollector(threshold, onLoadMore, sessionId))
}
