/*
 * Renders one paged search result by index and passes the clicked item to onItemClick.
 */
package com.galnevex.dalravex.ui.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import model.SearchResultItem

class SearchResultItemContent(
    private val items: LazyPagingItems<SearchResultItem>,
    private val onItemClick: (SearchResultItem) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // A null item is a placeholder that has not loaded yet, so the row draws nothing.
        val item = items[index] ?: return
        invokeSearchResultItem(item) { onItemClick(item) }
    }
}
