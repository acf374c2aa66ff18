/*
 * Shows the user's transaction history in two tabs over a blurred, cropped background. The
 * selected tab index lives in TradeViewModel's state, and tapping a tab sends
 * TradeIntent.SelectTab with its index. On each new state the screen picks
 * viewModel.getFirstPages() for index 0 and getSecondPages() for any other index, then collects
 * the result as lazy paging items. Each loaded item is drawn by TradeDetailRow.
 */
package com.galnevex.dalravex.ui.trade

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.ui.draw.paint
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.data.model.TradeDetailItem
import com.galnevex.dalravex.ui.components.CommonPageToolBar

/**
 * The titles are in display order. A title's position is the index sent in SelectTab, so swapping
 * these entries swaps which paging source each title shows.
 */
private val tradeTabs = listOf("获得记录", "消耗记录")

/**
 * 我的明细：两个标签页，各自分页加载交易记录（标签 0 → 类型 1，标签 1 → 类型 2）
 */
@Composable
fun TradeDetailScreen(
    onBack: () -> Unit,
    viewModel: TradeViewModel = hiltViewModel(),
) {
    // The paging flow is chosen inside the content lambda, so a change of selectedTabIndex swaps
    // the collected flow on the next recomposition.
    MviScreen(viewModel = viewModel) { state, sendIntent ->
        val items = (if (state.selectedTabIndex == 0) viewModel.getFirstPages() else viewModel.getSecondPages())
            .collectAsLazyPagingItems()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .paint(painterResource(AppResources.bg_common_blur), contentScale = ContentScale.Crop),
        ) {
            // Going back is left entirely to the caller's onBack.
            CommonPageToolBar(title = "我的明细", onBackClick = onBack)
            // A transparent container lets the blurred background show through behind the tabs.
            TabRow(selectedTabIndex = state.selectedTabIndex, containerColor = Color.Transparent) {
                tradeTabs.forEachIndexed { index, title ->
                    Tab(
                        selected = index == state.selectedTabIndex,
                        onClick = { sendIntent(TradeIntent.SelectTab(index)) },
                        text = { Text(title) },
                    )
                }
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The empty-state row appears only when a refresh has finished with zero items.
                // While the first load runs, or after it fails, the list stays blank instead of
                // claiming there is nothing.
                if (items.itemCount == 0 && items.loadState.refresh is LoadState.NotLoading) {
                    item(content = TradeDetailSingletons.emptyStateItem)
                }
                // Reading items[index] also tells the pager which positions are being shown, which
                // lets it load further pages. A null entry is a placeholder not yet loaded, and it
                // draws nothing.
                items(items.itemCount) { index ->
                    items[index]?.let { TradeDetailRow(it) }
                }
            }
        }
    }
}

@Composable
private fun TradeDetailRow(item: TradeDetailItem) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The weight of 1f gives the title column all leftover width, so the amount at the end
        // always keeps its own width.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = item.title, color = Color(0xFF333333), fontSize = 15.sp)
            Text(text = item.transactionTime, color = Color(0xFF999999), fontSize = 12.sp)
        }
        // The amount is shown exactly as the item gives it, with no formatting or sign added here.
        Text(text = item.amount, color = Color(0xFF333333), fontSize = 16.sp)
    }
}
