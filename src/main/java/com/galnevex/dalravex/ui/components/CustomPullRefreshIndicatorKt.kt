/*
 * Shows a pull-to-refresh indicator that slides down from above and plays a looping loading image.
 * It reads pull progress and visibility from a PullRefreshController, which is either passed in or
 * remembered from the pull state. From these it works out a target vertical offset and an alpha,
 * then animates the offset toward that target. The indicator is composed only while it can be seen
 * or is still moving.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.galnevex.dalravex.AppResources

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CustomPullRefreshIndicator(
    refreshing: Boolean,
    state: PullRefreshState,
    modifier: Modifier = Modifier,
    animationState: PullRefreshController? = null,
) {
    // Falls back to an internally remembered animation state when none is supplied.
    val controller = animationState ?: rememberRefreshAnimationState(refreshing, state)
    val indicatorVisible = remember {
        derivedStateOf { isRefreshVisible(refreshing, controller) }
    }
    val offsetRatio = createOffsetRatioAnimation(controller)

    val alpha = createAlphaAnimation(controller, offsetRatio.readOffsetRatio())
    // The target is a raw number where 60 is the full travel. Refreshing parks the indicator at 0.
    // A pull with progress 0.5 gives 0.5 * 60 - 60 = -30, which is halfway down from the hidden
    // position at -60.
    val targetOffset = when {
        refreshing -> 0f
        controller.isIndicatorVisible -> offsetRatio.readOffsetRatio() * 60.dp.value
        controller.progress > 0f -> minOf(controller.progress, 1f) * 60.dp.value - 60.dp.value
        else -> -60.dp.value
    }

    // The animation spec is chosen from the controller's visibility flag.
    val offset = animateFloatAsState(
        targetValue = targetOffset,
        animationSpec = createRefreshSpec(controller.isIndicatorVisible),
    )

    // toInt truncates toward zero, so an animated -29.7 becomes -29 pixels.
    val offsetY = offset.readOffsetPx().toInt()

    // The Box stays composed while it is fading out or still moving, even after refreshing ends.
    // Once every condition is false, the Box is removed entirely.
    if (alpha.readAlpha() > 0f || refreshing || controller.isIndicatorVisible || controller.progress > 0f) {
        Box(
            modifier = modifier
                .offset { IntOffset(0, offsetY) }
                .alpha(alpha.readAlpha())
                .clip(CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            WebpAnimationImage(
                resId = AppResources.ic_loading,
                playing = indicatorVisible.readBooleanState() || controller.isIndicatorVisible,
                contentDescription = "Loading",
            )
        }
    }
}

/**
 * Returns true while refreshing, or whenever any pull progress exists.
 */
private fun isRefreshVisible(
    refreshing: Boolean,
    controller: PullRefreshController,
): Boolean {
    return refreshing || controller.progress > 0f
}

private fun State<Boolean>.readBooleanState(): Boolean = value

private fun State<Float>.readOffsetRatio(): Float = value

private fun State<Float>.readAlpha(): Float = value

private fun State<Float>.readOffsetPx(): Float = value
