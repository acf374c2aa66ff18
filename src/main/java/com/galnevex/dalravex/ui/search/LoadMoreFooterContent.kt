/*
 * Renders the footer row of a paged search result list from the append load state of the wrapped
 * LazyPagingItems. While the next page loads it shows a centered spinner, after a failed append it
 * shows a message in the theme's error color, and once paging reports the end it shows a centered
 * notice. A NotLoading state that has not reached the end draws nothing. The invoke operator is an
 * extension on LazyItemScope, so it is called from inside a lazy list item block.
 */
package com.galnevex.dalravex.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import com.galnevex.dalravex.data.model.SearchResultItem

/**
 * Only reads the load state of the paging items. It never reads the items, retries or refreshes.
 */
class LoadMoreFooterContent(
    private val items: LazyPagingItems<SearchResultItem>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        items.apply {
            // Only the append state is checked, so refresh or prepend failures never appear in
            // this footer.
            when (loadState.append) {
                is LoadState.Loading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                is LoadState.Error -> {
                    Text(
                        text = "加载更多失败",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        color = MaterialTheme.colorScheme.error
                    )
                }
                is LoadState.NotLoading -> {
                    // The branch check above already guarantees this cast succeeds. The explicit
                    // cast is needed because a property read through another object is not
                    // smart-cast.
                    val notLoading = loadState.append as LoadState.NotLoading
                    // While more pages may still arrive, nothing is drawn and the footer takes no
                    // space.
                    if (notLoading.endOfPaginationReached) {
                        // 显示"没有更多结果了"
                        Text(
                            text = "没有更多结果了",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}
