package com.galnevex.dalravex.ui.debug.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

// Flow collector used by TabContent in GlobalDebugger.kt.
class ScrollToIndexCollector(
    private val listState: LazyListState,
    private val autoScroll: MutableState<Boolean>,
) : FlowCollector<Int> {

    // While auto-scroll is on, requests a scroll to the item before the emitted index (never below 0).
    private fun scrollToIndexIfEnabled(value: Int) {
        // Checked on every emission, so turning auto-scroll off stops scrolling at once without
        // ending collection.
        if (isTabAutoScrollValue(autoScroll)) {
            // Example: emitted 5 requests item 4.
            listState.requestScrollToItem((value - 1).coerceAtLeast(0))
        }
    }

    override suspend fun emit(value: Int) { scrollToIndexIfEnabled(value) }
}
