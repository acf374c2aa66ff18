/*
 * Shows the recommend tab as a pull-to-refresh area that picks one of three views from the paging
 * refresh state: an error view, an empty view, or a two-column staggered grid of discover items.
 * The refresh flag drives the pull indicator. Two derived flags choose the branch. Item clicks,
 * banner clicks and refresh or retry requests are passed up to the caller through the supplied
 * callbacks. The grid scroll state is remembered here, so scroll position survives recompositions
 * while the grid branch stays shown.
 */
package com.galnevex.dalravex.ui.main.discover.components

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.itemKey
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.ui.components.FadeEdgeStaggeredGrid
import com.galnevex.dalravex.ui.components.FadeEdgeStyle
import com.galnevex.dalravex.ui.components.PullRefreshContainer
import emptystate.EmptyStateComponent
import emptystate.ErrorStateComponent

/**
 * 推荐tab页面内容
 */
@Composable
fun RecommendPage(
    pagingItems: LazyPagingItems<DiscoverItem>,
    modifier: Modifier = Modifier,
    onRefresh: () -> Unit,
    onItemClick: (DiscoverItem.ContentItem) -> Unit,
    onBannerClick: ((String) -> Unit)? = null
) {
    // 检查刷新加载状态
    val isRefreshing = pagingItems.loadState.refresh is LoadState.Loading

    // 瀑布流网格的状态
    val gridState = rememberLazyStaggeredGridState()

    // 计算是否为空状态
    val isEmpty by remember {
        // Empty means no items and a refresh that is neither loading nor failed. For example, a
        // count of 0 with a NotLoading refresh is empty. A count of 0 with an Error refresh is not
        // empty, so that case falls to the error branch instead.
        derivedStateOf { pagingItems.itemCount == 0 && pagingItems.loadState.refresh !is LoadState.Loading && pagingItems.loadState.refresh !is LoadState.Error }
    }

    // 计算是否为错误状态
    val isError by remember {
        // An error view is used only when nothing has been loaded yet. A refresh error while items
        // are still held leaves the grid on screen.
        derivedStateOf { pagingItems.loadState.refresh is LoadState.Error && pagingItems.itemCount == 0 }
    }

    // The content lambda receives an offset modifier, and each branch applies it so the shown view
    // moves with the pull gesture.
    PullRefreshContainer(
        refreshing = isRefreshing,
        onRefresh = onRefresh,
        modifier = modifier,
        enabled = true,
        content = { offsetModifier ->
            when {
                // This branch is checked before isEmpty. The two conditions cannot both be true,
                // because isEmpty already excludes the Error state.
                isError -> {
                    // The cast holds because isError is true only while refresh is an Error.
                    val error = (pagingItems.loadState.refresh as LoadState.Error).error
                    // Writes the full stack trace at debug level under the tag "Recommend".
                    Log.d("Recommend", error.stackTraceToString())
                    // Retry goes through the same onRefresh callback as a pull gesture.
                    ErrorStateComponent(
                        onRetry = { onRefresh() },
                        modifier = offsetModifier.fillMaxSize()
                    )
                }
                isEmpty -> {
                    // 空状态
                    LazyColumn(
                        modifier = offsetModifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        item {
                            // fillParentMaxSize makes this single list item take the whole
                            // viewport of the LazyColumn, so the empty view fills the page.
                            EmptyStateComponent(
                                modifier = Modifier
                                    .fillParentMaxSize()
                            )
                        }
                    }
                }
                else -> {
                    // 正常内容 - 瀑布流布局
                    FadeEdgeStaggeredGrid(
                        columns = StaggeredGridCells.Fixed(2),
                        modifier = offsetModifier.fillMaxSize(),
                        state = gridState,
                        contentPadding = PaddingValues(
                            start = 6.dp,
                            end = 6.dp,
                            bottom = 8.dp // 底部间距
                        ),
                        itemSpacing = 6.dp,
                        arrangement = Arrangement.spacedBy(6.dp),
                        startStyle = FadeEdgeStyle(fadeHeight = 20.dp),
                        endStyle = FadeEdgeStyle(enable = false)
                    ) {
                        // Each index reads from pagingItems, which can return null for a
                        // placeholder. In that case the lambda returns early and draws nothing.
                        // Content items open through onItemClick, and banner lists pass
                        // onBannerClick, which may be null.
                        items(
                            count = pagingItems.itemCount,
                            key = pagingItems.itemKey(),
                            span = { index ->
                                when (pagingItems[index]) {
                                    is DiscoverItem.BannerListItem -> StaggeredGridItemSpan.SingleLane
                                    else -> StaggeredGridItemSpan.SingleLane
                                }
                            },
                            itemContent = { index ->
                                val item = pagingItems[index] ?: return@items
                                when (item) {
                                    is DiscoverItem.ContentItem -> ImageWithTextItem(item, onItemClick)
                                    is DiscoverItem.BannerListItem -> CarouselItem(
                                        item = item,
                                        onNavigateToExternalLink = onBannerClick
                                    )
                                }
                            }
                        )

                        // 添加底部空白间距
                        item(
                            span = StaggeredGridItemSpan.FullLine
                        ) {
                            // This full-width spacer adds 8dp after the last row, on top of the
                            // 8dp bottom content padding, giving 16dp below the final items.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }
                }
            }
        }
    )
}
