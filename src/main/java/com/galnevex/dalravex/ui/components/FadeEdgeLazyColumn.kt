package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.overscroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll

/**
 * A vertical list with fading edges
 *
 * @param topFade set the enable bool and the fading height
 *
 * @see androidx.compose.foundation.lazy.LazyColumn
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FadeEdgeLazyColumn(
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    topFade: FadeEdgeStyle = FadeEdgeStyle(),
    bottomFade: FadeEdgeStyle = FadeEdgeStyle(),
    reverseLayout: Boolean = false,
    onScrolled: ((scrollValue: Int) -> Unit)? = null,
    onOverscrollStart: (() -> Unit)? = null,
    onOverscrollEnd: (() -> Unit)? = null,
    content: LazyListScope.() -> Unit
) {
    val isAtStart = remember { derivedStateOf { state.isAtStart() } }
    val isAtEnd = remember { derivedStateOf { state.isAtEnd() } }

    val connection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                onScrolled?.invoke(state.firstVisibleItemIndex)
                // Only user input fires the overscroll callbacks; flings and other sources do not.
                if (source == NestedScrollSource.UserInput) {
                    when {
                        // Positive y scrolls towards the top, negative towards the bottom
                        consumed.y > 0f -> onOverscrollStart?.invoke()
                        consumed.y < 0f -> onOverscrollEnd?.invoke()
                    }
                }
                // The default implementation returns Offset.Zero, so this connection never
                // consumes scroll from its parents.
                return super.onPostScroll(consumed, available, source)
            }
        }
    }

    Box(
        modifier = modifier.nestedScroll(connection),
        contentAlignment = if (reverseLayout) Alignment.BottomStart else Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .graphicsLayer {
                    // Alpha below 1 renders the list in its own layer so the
                    // DstIn fades only blend with the list content
                    alpha = 0.99f
                }
                .drawWithContent {
                    // The content must be drawn first, because the DstIn rectangles can only mask
                    // pixels that are already in the layer.
                    drawContent()
                    // Only the first matching branch runs, so at the start edge the top fade is
                    // skipped even when enabled.
                    when {
                        // Disable fade-in/out at the start/end edges when
                        // we are at the start/end of the scroll list
                        isAtStart.value && !reverseLayout || isAtEnd.value && reverseLayout -> {
                            // Do Nothing
                        }
                        // Top fade
                        topFade.enable -> {
                            // DstIn keeps list pixels in proportion to the gradient's alpha: zero
                            // at y = 0, full at fadeHeight, and unchanged below it. For example,
                            // 24.dp at density 2 is 48px, so a row at 24px keeps about half its
                            // alpha.
                            drawRect(
                                brush = Brush.verticalGradient(
                                    colors = listOf(Color.Transparent, Color.Black),
                                    startY = 0f,
                                    endY = topFade.fadeHeight.toPx(),
                                ),
                                blendMode = BlendMode.DstIn
                            )
                        }
                    }

                    when {
                        // Disable fade-in/out at the start/end edges when we are at
                        // the start/end of the scroll list
                        isAtEnd.value && !reverseLayout || isAtStart.value && reverseLayout -> {
                            // Do Nothing
                        }
                        // With a height of 800px and a 48px fade, the list fades out from y = 752
                        // to y = 800.
                        bottomFade.enable -> {
                            // Bottom fade
                            drawRect(
                                brush = Brush.verticalGradient(
                                    colors = listOf(Color.Black, Color.Transparent),
                                    startY = size.height - bottomFade.fadeHeight.toPx(),
                                    endY = size.height,
                                ),
                                blendMode = BlendMode.DstIn
                            )
                        }
                    }
                }
                .overscroll(ScrollableDefaults.overscrollEffect())
            ,
            state = state,
            reverseLayout = reverseLayout,
            content = content
        )
    }
}

/**
 * This is true only when both firstVisibleItemIndex and firstVisibleItemScrollOffset are zero.
 */
fun LazyListState.isAtStart(): Boolean =
    firstVisibleItemIndex == 0 && firstVisibleItemScrollOffset == 0

/**
 * When layoutInfo.visibleItemsInfo has no last element, the result is true, so an empty list counts as at its end and
 * skips that fade.
 */
fun LazyListState.isAtEnd(): Boolean =
    layoutInfo.visibleItemsInfo.lastOrNull()?.let { lastVisibleItem ->
        lastVisibleItem.index == layoutInfo.totalItemsCount - 1 && lastVisibleItem.offset+ lastVisibleItem.size <= layoutInfo.viewportEndOffset
    } ?: true
