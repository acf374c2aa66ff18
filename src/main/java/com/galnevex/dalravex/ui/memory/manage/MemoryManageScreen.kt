/*
 * Draws the memory management page for one session. The view model loads data whenever sessionId
 * changes, and a background image, a toolbar and a body are drawn over the state it publishes. The
 * body shows an error view, a loading view, or a lazy list of fixed header items followed by
 * memory groups or an empty placeholder. Scrolling near the end of the list sends a load-more
 * intent. Delete and merge confirmation dialogs appear from state flags and reply through the same
 * sendIntent callback. The helpers at the end build the toolbar title: a bold title that can carry
 * a gradient count pill, centred by a custom layout.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.components.CircleLoading
import com.galnevex.dalravex.ui.components.CommonDialog
import com.galnevex.dalravex.ui.components.CommonPageToolBar
import com.galnevex.dalravex.ui.components.SystemBarIconColor
import com.galnevex.dalravex.ui.components.state.ErrorStateStyle
import com.galnevex.dalravex.utils.showToast
import emptystate.ErrorStateComponent
import emptystate.LoadingStateComponent
import app.chat.config.AppColors
import app.chat.config.AppFonts
import app.deeplink.goToWebPage
import memory.ui.MemoryAction
import memory.ui.UiEffect

@Composable
fun MemoryManageScreen(
    navController: NavController,
    sessionId: String,
    model: MemoryManageViewModel = if (LocalInspectionMode.current) {
        // Previews take the plain viewModel factory, and real runs take the Hilt-provided
        // instance, so the screen still renders in inspection mode.
        viewModel<MemoryManageViewModel>()
    } else {
        hiltViewModel<MemoryManageViewModel>()
    }
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // 预览模式下不设置系统栏图标颜色
    if (!LocalInspectionMode.current) {
        SystemBarIconColor(false)
    }

    // Keyed on sessionId, so the load runs on first composition and again only when the session
    // changes, not on every recomposition.
    LaunchedEffect(sessionId) {
        model.loadData(sessionId)
    }

    MviScreen(
        model,
        { effect ->
            when (effect) {
                is UiEffect.ShowToast -> showToast(context, effect.content, effect.short)
            }
        }
    ) { state, sendIntent ->
        val listState = rememberLazyListState()
        // 滚动接近列表末尾时预加载下一页
        val preloadCount = 4
        // The collector below is started once per listState and lives on. Reading state through
        // this wrapper lets it see the current hasMore and loadingMore flags without restarting.
        val latestState = rememberUpdatedState(state)
        LaunchedEffect(listState) {
            // snapshotFlow emits the index of the last visible item, or 0 when nothing is visible,
            // and emits again only when that index changes. With 20 items in total and
            // preloadCount 4, a load is requested once lastIndex reaches 16. The total includes
            // the three header items and the footer.
            snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
                .collect { lastIndex ->
                    if (latestState.value.hasMore && !latestState.value.loadingMore &&
                        lastIndex >= listState.layoutInfo.totalItemsCount - preloadCount
                    ) {
                        // The loadingMore check keeps a second request from being sent while one
                        // is in flight. The hasMore check stops requests after the last page.
                        sendIntent(MemoryAction.TriggerLoadMore(sessionId))
                    }
                }
        }

        Box {
            Image(
                painter = painterResource(R.drawable.bg_page_memory_manage),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            Column {
                // The help icon is shown only for a non-blank helpUrl. The click handler therefore
                // never sees a blank URL from the visible icon.
                CommonPageToolBar(
                    customContent = {
                        MemoryManageToolbar(state)(this)
                    },
                    onBackClick = {
                        navController.navigateUp()
                    },
                    rightIcon = if (!state.helpUrl.isNullOrBlank()) R.drawable.ic_memory_manage_help else null,
                    onRightClick = {
                        state.helpUrl?.let { goToWebPage(context, it) }
                    }
                )

                // weight(1f) gives the body all the height left under the toolbar. The navigation
                // bar inset keeps the last rows above the system bar.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .windowInsetsPadding(WindowInsets.navigationBars)
                ) {
                    // An error takes priority over an ongoing refresh. Retry sends a Refresh
                    // intent for the same session rather than calling loadData directly.
                    if (state.refreshError) {
                        ErrorStateComponent(
                            title = "",
                            message = "啊哦，出错了",
                            style = ErrorStateStyle.LIGHT,
                            onRetry = { sendIntent(MemoryAction.Refresh(sessionId)) }
                        )
                    } else if (state.refreshing) {
                        LoadingStateComponent()
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState
                        ) {
                            // The first three items are fixed headers, so group rows start at list
                            // index 3. The empty placeholder, when shown, also starts at index 3.
                            item {
                                ImportantMemoryItem(state, sendIntent, navController, sessionId)(this)
                            }
                            item {
                                DashedDividerItem(density)(this)
                            }
                            item {
                                NormalMemoryTitleItem(state)(this)
                            }
                            if (state.isEmpty) {
                                item {
                                    EmptyItemContent(navController)(this)
                                }
                            } else {
                                // Each group is keyed by its time value. LazyColumn requires
                                // distinct keys, so two groups with the same time cannot be shown
                                // together.
                                items(
                                    count = state.memoryGroupList.size,
                                    key = { index -> state.memoryGroupList[index].time }
                                ) { index ->
                                    GroupItemsContent(state, sendIntent, sessionId, navController)(this, index)
                                }
                                // The footer is added only when groups exist. An empty list ends
                                // with the placeholder instead.
                                item {
                                    EmptyFooterItem(state)(this)
                                }
                            }
                        }
                    }
                }
            }

            // Confirm sends the stored pendingDeleteMemory. Dismiss sends the same action with
            // null, so both paths go through ConfirmDeleteMemory.
            if (state.showDeleteConfirmDialog) {
                CommonDialog(
                    title = "确认要删除记忆吗？",
                    onConfirm = { sendIntent(MemoryAction.ConfirmDeleteMemory(sessionId, state.pendingDeleteMemory)) },
                    onDismiss = { sendIntent(MemoryAction.ConfirmDeleteMemory(sessionId, null)) }
                )
            }

            // Works like the delete dialog. Confirm passes pendingMergeMemoryGroup, and dismiss
            // passes null through ConfirmMergeMemory.
            if (state.showMergeConfirmDialog) {
                CommonDialog(
                    title = "确认要进行优化吗？",
                    message = "优化后无法撤销，之前的记忆将会保留",
                    onConfirm = { sendIntent(MemoryAction.ConfirmMergeMemory(sessionId, state.pendingMergeMemoryGroup)) },
                    onDismiss = { sendIntent(MemoryAction.ConfirmMergeMemory(sessionId, null)) }
                )
            }
        }
    }
}

/**
 * Centred single-line status text for the list footer. Its colour comes from the caller, and it
 * uses 12sp text with 10dp vertical padding.
 */
@Composable
internal fun LoadMoreDescItem(desc: String, color: Color, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = desc,
            style = TextStyle(
                color = color,
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        )
    }
}

/**
 * Footer row shown while another page loads: a 22dp spinner, a 7dp gap and a fixed label in the
 * secondary text colour.
 */
@Composable
internal fun LoadingMoreItem(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircleLoading(Modifier.size(22.dp))
        Spacer(modifier = Modifier.width(7.dp))
        Text(
            text = "加载中...",
            style = TextStyle(
                color = AppColors.textSecondary(),
                fontSize = 12.sp,
                lineHeight = 17.sp
            )
        )
    }
}

/**
 * Stacks the title row over a 10sp half-transparent black subtitle, both centred horizontally,
 * with a 4dp gap between them.
 */
@Composable
internal fun MemoryManageComposeTitle(
    title: String,
    countText: String,
    showCount: Boolean,
    subTitle: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        MemoryManageTitle(
            title = title,
            countText = countText,
            showCount = showCount
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = subTitle,
            style = TextStyle(
                color = Color(0x80000000),
                fontSize = 10.sp,
                lineHeight = 14.sp,
            )
        )
    }
}

/**
 * 记忆管理页标题组件：
 * - 不显示计数时只展示加粗标题
 * - 显示计数时标题居中，计数以渐变胶囊紧随标题右侧
 */
@Composable
private fun MemoryManageTitle(
    title: String,
    countText: String,
    showCount: Boolean,
    space: Dp = 6.dp,
    modifier: Modifier = Modifier
) {
    // Without a count, only the bold title is drawn and the function returns early, so the
    // two-child custom layout below is never built.
    if (!showCount) {
        Text(
            text = title,
            modifier = modifier,
            style = TextStyle(
                color = Color(0xFF333333),
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AppFonts.fontFamily,
                lineHeight = 25.sp
            )
        )
        return
    }

    // The measure block requires exactly two children, the title and then the pill. Adding or
    // reordering children in content breaks the index-based lookup that follows.
    Layout(
        content = {
            // 标题
            Text(
                text = title,
                style = TextStyle(
                    color = Color(0xFF333333),
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AppFonts.fontFamily,
                    lineHeight = 25.sp
                )
            )
            // 胶囊：渐变背景 + 左右 4dp、上下 1dp 内边距
            Text(
                text = countText,
                modifier = Modifier
                    .padding(top = 3.dp)
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(
                                Color(0xE68FECFF),
                                Color(0xE6BCA1FF)
                            )
                        ),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 4.dp, vertical = 1.dp),
                style = TextStyle(
                    color = Color(0xFF333333),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 14.sp
                )
            )
        },
        modifier = modifier
    ) { measurables, constraints ->
        require(measurables.size == 2) { "This layout requires exactly 2 children." }

        // Both children are measured with the full incoming constraints. The pill's size therefore
        // does not depend on the title's width.
        val placeables = measurables.map { it.measure(constraints) }
        val titlePlaceable = placeables[0]
        val pillPlaceable = placeables[1]

        // 两侧各预留胶囊宽度与间距，使标题保持在正中
        val spacingPx = space.roundToPx()
        // Space for the pill plus the gap is reserved on both sides, so the title can sit in the
        // exact middle. For example, a title of 100px, a pill of 30px and a 6px gap need 172px. If
        // the incoming maximum width is 360px, the layout takes 360px.
        val layoutWidth = maxOf(titlePlaceable.width + (pillPlaceable.width + spacingPx) * 2, constraints.maxWidth)
        // The row is as tall as the taller child. The shorter child is centred vertically inside
        // it.
        val layoutHeight = maxOf(titlePlaceable.height, pillPlaceable.height)

        // 放置：水平相邻，垂直居中
        layout(layoutWidth, layoutHeight) {
            // In the 360px example, the title starts at (360 - 100) / 2 = 130, so it stays centred
            // however wide the pill is.
            val startX = (layoutWidth - titlePlaceable.width) / 2
            titlePlaceable.place(
                x = startX,
                y = (layoutHeight - titlePlaceable.height) / 2
            )
            // The pill starts right after the title plus the gap: 130 + 100 + 6 = 236 in the
            // example. That is 266 with the 30px pill, well inside the 360px width.
            pillPlaceable.place(
                x = startX + titlePlaceable.width + spacingPx,
                y = (layoutHeight - pillPlaceable.height) / 2
            )
        }
    }
}
