/*
 * Draws a floating debug overlay: a draggable round button that opens a fixed-size panel of tabbed
 * message lists whose entries can be copied to the clipboard. GlobalDebugger measures the
 * inset-padded screen area, works out the drag and panel bounds from it and places the button once
 * the size is known. It then shows either the button or the panel, depending on state.showPanel.
 * DebuggerPanel pages between tabs, and each tab feeds one message list from GlobalDebuggerState
 * into TabContent. TabContent keeps the list pinned to its newest entry until the user scrolls
 * back.
 */
package com.galnevex.dalravex.ui.debug.components

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galnevex.dalravex.R
import com.galnevex.dalravex.architecture.compose.MviScreen
import com.galnevex.dalravex.ui.debug.GlobalDebuggerViewModel
import com.galnevex.dalravex.utils.copyToClipboard
import com.galnevex.dalravex.utils.debouncedClick
import com.galnevex.dalravex.ui.debug.DebugInfoItem
import com.galnevex.dalravex.ui.debug.GlobalDebuggerIntent
import com.galnevex.dalravex.ui.debug.GlobalDebuggerState
import com.galnevex.dalravex.ui.debug.TabItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 全局调试器组件。
 * 用于在应用中提供悬浮调试入口，支持调试信息、日志查看和剪贴板复制。
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun GlobalDebugger(
    modifier: Modifier = Modifier,
    model: GlobalDebuggerViewModel =
        if (LocalInspectionMode.current) {
            viewModel<GlobalDebuggerViewModel>()
        } else {
            hiltViewModel<GlobalDebuggerViewModel>()
        },
) {
    // The container size starts at 0dp and is filled in by the effect inside BoxWithConstraints.
    // isInitialized stays false until the first placement, so nothing is drawn at the origin
    // before the size is known.
    var containerWidth by remember { mutableStateOf(0.dp) }
    var containerHeight by remember { mutableStateOf(0.dp) }
    var isInitialized by remember { mutableStateOf(false) }
    // The button size is used both for drawing and for the drag bounds, so the whole button stays
    // inside the container.
    val buttonSize = 45.dp

    // Button and panel positions are offsets from the top-left of the inset-padded area. Each max
    // value is the upper bound that coerceIn uses for its position and is recalculated by the
    // effect below.
    var buttonX by remember { mutableStateOf(0.dp) }
    var maxButtonX by remember { mutableStateOf(0.dp) }
    var buttonY by remember { mutableStateOf(0.dp) }
    var maxButtonY by remember { mutableStateOf(0.dp) }
    val panelWidth = 250.dp
    val panelHeight = 350.dp
    var panelX by remember { mutableStateOf(0.dp) }
    var maxPanelX by remember { mutableStateOf(0.dp) }
    var panelY by remember { mutableStateOf(0.dp) }
    var maxPanelY by remember { mutableStateOf(0.dp) }

    // 根据容器尺寸计算按钮与面板的可移动范围，首次拿到尺寸时放置悬浮按钮和面板
    LaunchedEffect(containerWidth, containerHeight) {
        // Example: a 400 x 800 dp container gives maxButtonX = 355 and maxButtonY = 755.
        maxButtonX = containerWidth - buttonSize
        maxButtonY = containerHeight - buttonSize

        // coerceIn needs an upper bound of at least 0, so the panel bounds are kept at 0 or more
        // when the container is smaller than 250 x 350 dp.
        maxPanelX = maxOf(containerWidth - panelWidth, 0.dp)
        maxPanelY = maxOf(containerHeight - panelHeight, 0.dp)
        // The first placement happens only once both sizes are positive and the button still sits
        // at 0,0.
        if (containerWidth > 0.dp && containerHeight > 0.dp && buttonX == 0.dp && buttonY == 0.dp) {
            // With a 400 dp wide container the button starts at x = 335 (20 dp in from the right
            // edge) and y = 200.
            buttonX = containerWidth - buttonSize - 20.dp
            buttonY = 200.dp
            // This lines up the panel's right edge with the button's right edge. With buttonX =
            // 335, panelX = 335 + 45 - 250 = 130, which is inside 0..150, so the panel spans
            // 130..380 like the button.
            panelX = (buttonX + buttonSize - panelWidth).coerceIn(0.dp, maxPanelX)
            panelY = buttonY.coerceIn(0.dp, maxPanelY)
            isInitialized = true
        }
    }
    // The haptic handle is read here in composition because CompositionLocals can't be read inside
    // the gesture callback that uses it.
    val haptic = LocalHapticFeedback.current

    // 调试器不处理副作用
    MviScreen(model, { }) { state, sendIntent ->
        BoxWithConstraints(
            modifier = modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars),
        ) {
            // Copies the measured size into the outer state, which restarts the bounds effect
            // whenever the available area changes.
            LaunchedEffect(maxWidth, maxHeight) {
                containerWidth = maxWidth
                containerHeight = maxHeight
            }
            // Exactly one of the panel or the button is drawn at a time, chosen by
            // state.showPanel.
            if (isInitialized) {
                if (state.showPanel) {
                    // 调试面板
                    Box(
                        modifier =
                            Modifier
                                .offset(x = panelX, y = panelY)
                                .size(width = panelWidth, height = panelHeight)
                                .background(Color.Black.copy(alpha = 0.75f), RoundedCornerShape(10.dp)),
                    ) {
                        DebuggerPanel(
                            state = state,
                            sendIntent = sendIntent,
                        )
                    }
                } else {
                    // 可拖动的悬浮按钮
                    Box(
                        modifier =
                            Modifier
                                .offset(x = buttonX, y = buttonY)
                                .size(buttonSize)
                                .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                                .pointerInput(Unit) {
                                    // The drag handler consumes each move, while a tap that never
                                    // passes touch slop is left to the clickable below.
                                    detectDragGestures(
                                        onDragStart = {
                                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                        },
                                    ) { change, dragAmount ->
                                        change.consume()
                                        // dragAmount is in pixels and is converted with this
                                        // scope's density before it is added. The result is
                                        // clamped so that, for example, dragging left past the
                                        // edge stops at 0.
                                        buttonX = (buttonX + dragAmount.x.toDp()).coerceIn(0.dp, maxButtonX)
                                        buttonY = (buttonY + dragAmount.y.toDp()).coerceIn(0.dp, maxButtonY)
                                    }
                                }
                                .clickable {
                                    // The panel is placed again from the button's current position
                                    // each time it opens, using the same right-edge alignment as
                                    // the first placement.
                                    panelX = (buttonX + buttonSize - panelWidth).coerceIn(0.dp, maxPanelX)
                                    panelY = buttonY.coerceIn(0.dp, maxPanelY)
                                    // Sets the flag that the showPanel branch above depends on;
                                    // the close icon in DebuggerPanel sends the matching
                                    // SetFlag(false).
                                    sendIntent(GlobalDebuggerIntent.SetFlag(true))
                                },
                    )
                }
            }
        }
    }
}

/**
 * Renders one message list that follows new entries automatically until the user scrolls away from
 * the end.
 */
@Composable
private fun TabContent(
    list: List<DebugInfoItem>,
    sendIntent: (GlobalDebuggerIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The list state is read by the scroll listener to check whether the end has been reached, and
    // is driven by the auto-scroll effect.
    val listState = rememberLazyListState()
    val itemStyle =
        TextStyle(
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 12.sp,
        )
    // 定义状体（默认自动滚动）
    var isAutoScroll by remember { mutableStateOf(true) }

    // 嵌套滚动 信息监听
    val nestedScrollConnection = remember {
        // The connection only watches the scroll that the LazyColumn has already consumed, and
        // uses it to switch following on or off.
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                if (source == NestedScrollSource.UserInput) {
                    // A positive consumed y means the content moved toward its start, so the user
                    // is reading older entries and following stops.
                    if (consumed.y > 0) {
                        isAutoScroll = false
                    } else if (consumed.y < 0) {
                        // Scrolling toward the end turns following back on only if it reached the
                        // last item.
                        isAutoScroll = !listState.canScrollForward
                    }
                } else {
                    // 非用户输入（如惯性）自动更新
                    isAutoScroll = !listState.canScrollForward
                }
                // The default result is Offset.Zero, so this listener never takes any scroll away
                // from parent containers.
                return super.onPostScroll(consumed, available, source)
            }
        }
    }

    // 条数变化时，处于自动滚动状态则滚动到最后一条
    LaunchedEffect(list, isAutoScroll) {
        // Keying on the list restarts the effect when a new list instance arrives or following is
        // switched. snapshotFlow then emits the current size at once, so turning following back on
        // jumps straight to the newest entry.
        snapshotFlow { list.size }.collect { newCount ->
            if (isAutoScroll && newCount > 0) {
                // The jump waits 50 ms after a count is seen; scrollToItem then moves to the last
                // index without animation, for example index 9 for 10 entries.
                delay(50)
                listState.scrollToItem(newCount - 1)
            }
        }
    }

    // nestedScroll sits on the parent Box, so the LazyColumn's scroll deltas pass through the
    // connection as child scroll events.
    Box(
        modifier =
        modifier
            .nestedScroll(nestedScrollConnection)
            .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
        ) {
            // Items are read by index from the current list. ERROR entries are drawn in red, FILE
            // entries show their path and every other kind shows its message.
            items(list.size) { index ->
                val item = list[index]
                when (item) {
                    is DebugInfoItem.ERROR -> {
                        TextWithClipboard(text = item.message) {
                            Text(text = item.message, style = itemStyle.copy(color = Color.Red))
                        }
                    }
                    is DebugInfoItem.FILE -> {
                        // For FILE entries the full path is both shown and copied.
                        TextWithClipboard(text = item.fullPath) {
                            Text(text = item.fullPath, style = itemStyle.copy(color = Color.White.copy(alpha = 0.9f)))
                        }
                    }
                    else -> {
                        TextWithClipboard(text = item.message) {
                            Text(text = item.message, style = itemStyle.copy(color = Color.White.copy(alpha = 0.9f)))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Places a small copy icon after the given content. The icon copies the text argument, which
 * callers set to the same string they display.
 */
@Composable
private fun TextWithClipboard(
    text: String,
    content: @Composable RowScope.() -> Unit,
) {
    // The context is captured during composition for use in the click handler, which has no
    // composable scope.
    val context = LocalContext.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        content()
        Icon(
            painter = painterResource(id = R.drawable.ic_mine_copy),
            contentDescription = "复制",
            tint = Color.White.copy(alpha = 0.7f),
            modifier =
                Modifier
                    .size(12.dp)
                    .debouncedClick {
                        // The click goes through debouncedClick, so repeated taps in quick
                        // succession don't each trigger a copy.
                        context.copyToClipboard(text)
                    },
        )
    }
}

/**
 * Builds the panel header from state.tabs, with a close icon, a divider and a pager whose pages
 * map to the tabs by index.
 */
@Composable
private fun DebuggerPanel(
    state: GlobalDebuggerState,
    sendIntent: (GlobalDebuggerIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tab clicks run outside composition and scrollToPage suspends, so they are launched in this
    // remembered scope.
    val transferScope = rememberCoroutineScope()
    // The page count is read through a lambda, so the pager follows changes to the number of tabs.
    val pagerState = rememberPagerState(pageCount = { state.tabs.size })
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth().height(40.dp),
        ) {
            Row(
                modifier =
                    Modifier
                        .padding(
                            start = 5.dp,
                            top = 16.dp,
                        )
                        .weight(1f)
                        .fillMaxHeight(),
            ) {
                // Each title is highlighted when its index equals the pager's current page, so
                // swiping and tapping both move the highlight.
                state.tabs.forEachIndexed { index, item ->
                    val isSelected = pagerState.currentPage == index
                    Box(
                        modifier =
                            Modifier
                                .wrapContentWidth()
                                .fillMaxHeight()
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                ) {
                                    // scrollToPage jumps straight to the page without animating.
                                    transferScope.launch {
                                        // 滚动到另一页
                                        pagerState.scrollToPage(index)
                                    }
                                },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            text = item.title,
                            style =
                                TextStyle(
                                    color = if (isSelected) Color.White.copy(alpha = 0.9f) else Color.White.copy(alpha = 0.4f),
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center,
                                ),
                            modifier =
                                Modifier
                                    .padding(horizontal = 5.dp)
                                    .align(Alignment.TopCenter),
                        )
                    }
                }
            }
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = "关闭",
                modifier =
                    Modifier
                        .padding(10.dp)
                        .size(20.dp)
                        .debouncedClick {
                            // This hides the panel, so the floating button is shown again at its
                            // last position.
                            sendIntent(GlobalDebuggerIntent.SetFlag(false))
                        },
                tint = Color.White.copy(alpha = 0.9f),
            )
        }
        // A 1 dp divider between the tab header and the pages.
        Spacer(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.3f)))

        // getOrNull returns null for a page index past the end of the tab list, and that case
        // falls into the else branch.
        HorizontalPager(state = pagerState) { page ->
            when (state.tabs.getOrNull(page)) {
                TabItem.BASIC -> {
                    BasicTabContent(
                        state = state,
                        sendIntent = sendIntent,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                TabItem.LOG -> {
                    LogTabContent(
                        state = state,
                        sendIntent = sendIntent,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
                else -> {
                    // Any tab other than BASIC or LOG, or a missing tab, gets an empty page of
                    // full size.
                    Spacer(modifier = Modifier.fillMaxSize())
                }
            }
        }
    }
}

@Composable
private fun BasicTabContent(
    state: GlobalDebuggerState,
    sendIntent: (GlobalDebuggerIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The BASIC tab shows state.debuggerMessages.
    TabContent(list = state.debuggerMessages, sendIntent = sendIntent, modifier = modifier)
}

@Composable
private fun LogTabContent(
    state: GlobalDebuggerState,
    sendIntent: (GlobalDebuggerIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The LOG tab shows state.logMessages, using the same list renderer and auto-scroll behaviour
    // as the BASIC tab.
    TabContent(list = state.logMessages, sendIntent = sendIntent, modifier = modifier)
}
