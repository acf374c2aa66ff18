/*
 * Picks one footer from MemoryState: a failure message, a loading indicator while pages load or
 * remain, or an end-of-list hint.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.chat.config.AppColors
import memory.ui.MemoryState

/** Shows load-more footers based on pagination state. */
class EmptyFooterItem(
    private val state: MemoryState
) {

    @Composable
    operator fun invoke(whichScope: LazyItemScope) {
        when {
            // Checked first, so a failed load shows its message even when loadingMore or hasMore
            // is also true.
            state.loadMoreFailed -> LoadMoreDescItem(
                desc = "加载失败",
                color = AppColors.errorTextColor()
            )

            state.loadingMore || state.hasMore -> LoadingMoreItem()

            else -> LoadMoreDescItem(
                desc = "回忆也有尽头，到底了～",
                color = AppColors.hintTextColor()
            )
        }
    }
}
