/*
 * Animates the pull-to-refresh indicator from a remembered controller that follows the caller's
 * refreshing flag. Its refreshing, visibility and progress become an animated offset ratio, and
 * that ratio's current value feeds the alpha animation. When the offset settles at 0 with the
 * indicator visible, the controller is reset, which closes the cycle.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import kotlin.math.min

private fun syncRefreshingFlag(
    wasRefreshing: androidx.compose.runtime.MutableState<Boolean>,
    refreshing: Boolean
) {
    wasRefreshing.value = refreshing
}

/**
 * Transitions while the indicator is visible use a slower 500 ms eased curve, and all others use a
 * 300 ms linear one.
 */
internal fun createRefreshSpec(indicatorVisible: Boolean) =
    tween<Float>(
        durationMillis = if (indicatorVisible) 500 else 300,
        easing = if (indicatorVisible) FastOutSlowInEasing else LinearEasing
    )

/**
 * Same timing as createRefreshSpec, but for Dp values and chosen by the refreshing flag.
 */
internal fun createIndicatorSpec(refreshing: Boolean) =
    tween<Dp>(
        durationMillis = if (refreshing) 500 else 300,
        easing = if (refreshing) FastOutSlowInEasing else LinearEasing
    )

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun rememberRefreshAnimationState(
    refreshing: Boolean,
    pullRefreshState: PullRefreshState
): PullRefreshController {
    // The controller is built only on first composition, so later refreshing values reach it only
    // through the effect below, and a new pullRefreshState is not picked up.
    val state = remember {
        PullRefreshController(
            initialRefreshing = refreshing,
            pullRefreshState = pullRefreshState
        )
    }

    // Runs on first composition and again whenever refreshing changes, so the controller also
    // receives the starting value.
    LaunchedEffect(refreshing) {
        state.onRefreshStateChanged(refreshing)
    }

    return state
}

@Composable
fun createOffsetRatioAnimation(state: PullRefreshController): State<Float> {
    val wasRefreshing = remember { mutableStateOf(false) }

    LaunchedEffect(state.isIndicatorVisible) {
        syncRefreshingFlag(wasRefreshing, state.isRefreshing)
    }

    // For example, not refreshing with the indicator hidden and progress 0.4 gives a target of
    // 0.4, while refreshing with the indicator hidden pins it at 1.
    val offsetRatioState = animateFloatAsState(
        targetValue = if (state.isRefreshing && !state.isIndicatorVisible) {
            1f
        } else if (!state.isIndicatorVisible && state.progress > 0f) {
            state.progress
        } else {
            0f
        },
        animationSpec = createRefreshSpec(state.isIndicatorVisible),
        finishedListener = { value ->
            // Once the indicator has fully slid back, reset the controller.
            if (state.isIndicatorVisible && value == 0f) {
                state.reset()
            }
        }
    )

    return offsetRatioState
}

@Composable
fun createAlphaAnimation(state: PullRefreshController, offsetRatio: Float): State<Float> {
    val alphaAnimation = animateFloatAsState(
        targetValue = when {
            state.isRefreshing && !state.isIndicatorVisible -> 1f
            state.isIndicatorVisible -> if (offsetRatio < 0.1f) 0f else 1f
            // Fades in faster than the pull: progress 0.4 gives 0.6, and anything from about 0.67
            // up is capped at 1.
            state.progress > 0f -> min(state.progress * 1.5f, 1f)
            else -> 0f
        },
        animationSpec = tween(durationMillis = 500, easing = LinearEasing)
    )
    return alphaAnimation
}
