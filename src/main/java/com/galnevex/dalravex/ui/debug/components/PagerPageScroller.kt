package com.galnevex.dalravex.ui.debug.components

import androidx.compose.foundation.pager.PagerState

// Coroutine body launched from DebuggerPanel in GlobalDebugger.kt: animates the pager to the given page.
private class PagerPageScroller(
    private val state: PagerState,
    private val page: Int,
) {
    /**
     * Suspends until the animation finishes or the coroutine is cancelled.
     */
    suspend fun scroll() { state.animateScrollToPage(page) }
}
