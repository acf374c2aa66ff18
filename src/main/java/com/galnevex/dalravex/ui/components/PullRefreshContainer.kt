/*
 * Wraps caller content in a pull-to-refresh box that draws a custom indicator at the top and
 * slides the content down. The simple entry point builds a remembered pull state and delegates.
 * The state-taking version derives a target offset, animates it and hands it to the content as a
 * modifier.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 下拉刷新容器封装
 * 
 * 统一处理下拉刷新的逻辑，提供标准化的下拉刷新体验
 */

/**
 * 下拉刷新容器
 * 
 * @param refreshing 是否正在刷新
 * @param onRefresh 刷新回调
 * @param content 内容
 * @param modifier Modifier
 * @param enabled 是否启用内容偏移
 */

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PullRefreshContainer(
    refreshing: Boolean,
    onRefresh: () -> Unit,
    content: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // The caller owns the refreshing flag, so it must set it back to false once onRefresh has
    // finished.
    PullRefreshContainerWithState(
        pullRefreshState = rememberPullRefreshState(
            refreshing = refreshing,
            onRefresh = onRefresh
        ),
        refreshing = refreshing,
        content = content,
        modifier = modifier,
        enabled = enabled
    )
}

/**
 * 带自定义状态的下拉刷新容器
 * 
 * @param pullRefreshState 下拉刷新状态
 * @param refreshing 是否正在刷新
 * @param content 内容
 * @param modifier Modifier
 * @param enabled 是否启用内容偏移
 */

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PullRefreshContainerWithState(
    pullRefreshState: PullRefreshState,
    refreshing: Boolean,
    content: @Composable (Modifier) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    val refreshAnimationState = rememberRefreshAnimationState(refreshing, pullRefreshState)

    createOffsetRatioAnimation(refreshAnimationState)
    // The order matters: refreshing wins, and a visible indicator pins the offset to zero before
    // pull progress is used; otherwise progress scales 60 dp, so 0.5 gives 30 dp.
    val targetOffset = if (refreshing) {
        60.dp
    } else if (refreshAnimationState.isIndicatorVisible) {
        0.dp
    } else if (refreshAnimationState.progress > 0f) {
        (refreshAnimationState.progress * 60).dp
    } else {
        0.dp
    }

    // 记录最近一次的刷新状态
    var lastRefreshing by remember { mutableStateOf(refreshing) }
    LaunchedEffect(refreshing) {
        lastRefreshing = refreshing
    }

    // The spec switches with indicator visibility, so the same target change may animate
    // differently.
    val animatedOffset = animateDpAsState(
        targetValue = targetOffset,
        animationSpec = createIndicatorSpec(refreshAnimationState.isIndicatorVisible)
    )

    // When disabled, the content stays put, but the indicator and pull handling still run.
    val finalOffset = if (enabled) animatedOffset.value else 0.dp

    // The pullRefresh modifier takes nested scroll from the content, and that scroll drives the
    // pull state.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .pullRefresh(state = pullRefreshState)
    ) {
        CustomPullRefreshIndicator(
            refreshing = refreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            animationState = refreshAnimationState
        )

        // The content is drawn after the indicator, so it sits above it, and it moves only if it
        // applies this modifier.
        content(Modifier.offset(y = finalOffset))
    }
}
