/*
 * Shows the weekly ranking list inside a pull-to-refresh container, choosing one of four views
 * from the refresh flag, the error flag and whether the list is empty. When items exist, only
 * content entries are listed, each numbered from one, with a shared trailing spacer after them.
 */
package com.galnevex.dalravex.ui.main.discover.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.data.model.DiscoverItem
import com.galnevex.dalravex.ui.components.FadeEdgeLazyColumn
import com.galnevex.dalravex.ui.components.FadeEdgeStyle
import com.galnevex.dalravex.ui.components.PullRefreshContainer
import emptystate.ErrorStateComponent

/**
 * Weekly rankings
 */
@Composable
fun WeeklyPage(
    items: List<DiscoverItem>,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onItemClick: (DiscoverItem.ContentItem) -> Unit,
    modifier: Modifier = Modifier,
    hasError: Boolean = false
) {
    // The scroll state is remembered at page level, so it lives on while the page switches between
    // the loading, error and list views.
    val listState = rememberLazyListState()

    PullRefreshContainer(
        isRefreshing,
        onRefresh,
        { offsetModifier ->
            when {
                // The order of these branches matters: an empty list that is refreshing shows the
                // spinner even if hasError is set, and an error replaces the list only when there
                // are no items, so stale items stay visible.
                isRefreshing && items.isEmpty() -> {
                    // Initial load: nothing to show yet, so only a centered spinner
                    Box(modifier = offsetModifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                    }
                }
                hasError && items.isEmpty() -> {
                    ErrorStateComponent(
                        offsetModifier.fillMaxSize(),
                        onRetry = onRefresh
                    )
                }
                items.isEmpty() -> {
                    LazyColumn(
                        modifier = offsetModifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        addEmptyItem(this)
                    }
                }
                else -> {
                    FadeEdgeLazyColumn(
                        offsetModifier.fillMaxSize(),
                        listState,
                        FadeEdgeStyle(fadeHeight = 10.dp),
                        FadeEdgeStyle(false)
                    ) {
                        addWeeklyItems(items, onItemClick, this)
                    }
                }
            }
        },
        modifier,
        items.isNotEmpty() || isRefreshing
    )
}

private fun addEmptyItem(scope: LazyListScope) {
    scope.item(content = WeeklyPageLambdas.emptyStateLambda)
}

private fun addWeeklyItems(
    items: List<DiscoverItem>,
    onItemClick: (DiscoverItem.ContentItem) -> Unit,
    scope: LazyListScope
) {
    // Other DiscoverItem kinds are dropped before ranking, so ranks count only content entries:
    // for header, A, B, item A is ranked 1 and B is ranked 2.
    val contentItems = items.filterIsInstance<DiscoverItem.ContentItem>()
    // The key comes from item.id, so ids must be unique within the list, because Compose lazy
    // lists reject duplicate keys.
    scope.itemsIndexed(
        items = contentItems,
        key = { _, item -> item.id },
        contentType = { _, _ -> null }
    ) { index, item ->
        WeeklyRankItem(index + 1, item, onItemClick)
        if (index < contentItems.size) {
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
    // Trailing gap after the last ranked item: 53dp plus the navigation-bar inset.
    scope.item(content = WeeklyPageLambdas.spacerLambda)
}
