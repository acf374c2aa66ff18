/*
 * Builds a vertical staggered grid whose top and bottom edges fade out through gradient masks,
 * with each fade turned off while the grid rests at that end. Scroll position is turned into two
 * derived booleans. The draw step reads these booleans to pick which edges get a DstIn gradient
 * rectangle over the content drawn into the grid's own layer. A nested scroll connection on the
 * wrapping Box calls the start or end callback by the sign of the vertical scroll consumed during
 * user input.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridState
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.overscroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FadeEdgeStaggeredGrid(
    columns: StaggeredGridCells,
    modifier: Modifier = Modifier,
    state: LazyStaggeredGridState = rememberLazyStaggeredGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    reverseLayout: Boolean = false,
    itemSpacing: Dp = 0.dp,
    arrangement: Arrangement.Horizontal = Arrangement.spacedBy(0.dp),
    startStyle: FadeEdgeStyle = FadeEdgeStyle(),
    endStyle: FadeEdgeStyle = FadeEdgeStyle(),
    onStartOverscroll: (() -> Unit)? = null,
    onEndOverscroll: (() -> Unit)? = null,
    content: LazyStaggeredGridScope.() -> Unit,
) {
    // derivedStateOf only signals readers when the boolean flips, so every scroll frame does not
    // cause a redraw. remember has no keys, so the lambda keeps the state passed on first
    // composition.
    val isStartFadeActive =
        remember {
            derivedStateOf { isAtStart(state) }
        }
    val isEndFadeActive =
        remember {
            derivedStateOf { isAtEnd(state) }
        }
    // Remembered without keys, so the object keeps the callbacks captured on first composition.
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Only touch or pointer input counts; flings and other sources never fire the
                // callbacks. This runs after the grid and its children consumed their share. A
                // positive consumed y (content dragged down, toward the start) calls the start
                // callback, and a negative one calls the end callback. This repeats on every frame
                // of the gesture.
                if (source == NestedScrollSource.UserInput) {
                    if (consumed.y > 0) {
                        onStartOverscroll?.invoke()
                    } else if (consumed.y < 0) {
                        onEndOverscroll?.invoke()
                    }
                }
                // The default returns a zero offset, so nothing is taken from the leftover scroll
                // that goes to ancestors.
                return super.onPostScroll(consumed, available, source)
            }
        }
    }
    Box(
        modifier = modifier.nestedScroll(nestedScrollConnection),
        contentAlignment = if (reverseLayout) Alignment.BottomStart else Alignment.TopStart,
    ) {
        LazyVerticalStaggeredGrid(
            columns = columns,
            modifier =
                Modifier
                    .graphicsLayer {
                        // This must run before drawWithContent so the masks blend with the grid's
                        // pixels only.
                        applyNearOpaqueAlpha(this)
                    }
                    .drawWithContent {
                        // The State objects are passed rather than their values, so the reads
                        // happen in the draw phase and only redraw is triggered.
                        drawFadeEdges(
                            reverseLayout,
                            startStyle,
                            endStyle,
                            isStartFadeActive,
                            isEndFadeActive,
                            scope = this
                        )
                    }
                    .overscroll(ScrollableDefaults.overscrollEffect()),
            state = state,
            contentPadding = contentPadding,
            reverseLayout = reverseLayout,
            horizontalArrangement = arrangement,
            verticalItemSpacing = itemSpacing,
            content = content,
        )
    }
}

private fun drawFadeEdges(
    reverseLayout: Boolean,
    startStyle: FadeEdgeStyle,
    endStyle: FadeEdgeStyle,
    isStartFadeActive: State<Boolean>,
    isEndFadeActive: State<Boolean>,
    scope: ContentDrawScope
) {
    // The content is drawn first so the DstIn rectangles that follow scale its alpha.
    scope.drawContent()
    // The top edge is the start in normal layout and the end in reverse layout. Example:
    // reverseLayout false and at start makes the first term false, so there is no top fade.
    val shouldFadeStart =
        !(isStartFadeActive(isStartFadeActive) && !reverseLayout) &&
            !(isEndFadeActive(isEndFadeActive) && reverseLayout)
    if (startStyle.enable && shouldFadeStart) {
        // drawRect covers the whole area. Alpha goes from 0 at y=0 to 1 at fadeHeight and stays 1
        // below it, so only the top band is faded.
        scope.drawRect(
            brush =
                Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black
                    ),
                    startY = 0f,
                    endY = with(scope) { startStyle.fadeHeight.toPx() },
                ),
            blendMode = BlendMode.DstIn,
        )
    }
    val shouldFadeEnd =
        !(isEndFadeActive(isEndFadeActive) && !reverseLayout) &&
            !(isStartFadeActive(isStartFadeActive) && reverseLayout)
    if (endStyle.enable && shouldFadeEnd) {
        // Example: a height of 800px and a fadeHeight of 24px give a band from 776 to 800 going
        // from opaque to transparent. Above it the clamped black keeps the content unchanged.
        scope.drawRect(
            brush =
                Brush.verticalGradient(
                    colors = listOf(
                        Color.Black,
                        Color.Transparent
                    ),
                    startY = scope.size.height - with(scope) { endStyle.fadeHeight.toPx() },
                    endY = scope.size.height,
                ),
            blendMode = BlendMode.DstIn,
        )
    }
}

/**
 * Reading value here, inside the draw phase, registers the draw for invalidation.
 */
private fun isStartFadeActive(isStartFadeActive: State<Boolean>) = isStartFadeActive.value

private fun isEndFadeActive(isEndFadeActive: State<Boolean>) = isEndFadeActive.value

/**
 * This is true only with the first item exactly unscrolled. An empty grid also reports index 0 and
 * offset 0.
 */
private fun isAtStart(state: LazyStaggeredGridState): Boolean =
    state.firstVisibleItemIndex == 0 && state.firstVisibleItemScrollOffset == 0

// True when there are no visible items, or the last item is fully inside the viewport.
private fun isAtEnd(state: LazyStaggeredGridState): Boolean {
    // Example: 20 items, the last visible index is 19, and its offset 700 plus height 100 is at
    // most a viewport of 800, so the result is true.
    val lastItem = state.layoutInfo.visibleItemsInfo.lastOrNull() ?: return true
    return lastItem.index == state.layoutInfo.totalItemsCount - 1 &&
            lastItem.offset.y + lastItem.size.height <= state.layoutInfo.viewportSize.height
}

// Alpha below 1 renders the grid into its own layer for the DstIn masks.
private fun applyNearOpaqueAlpha(scope: GraphicsLayerScope) {
    scope.alpha = 0.99f
}
