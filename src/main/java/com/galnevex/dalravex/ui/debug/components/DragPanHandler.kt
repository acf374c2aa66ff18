/*
 * Drives four shared Dp states from a drag gesture. On each move, the pixel delta is converted
 * with the scope's density and added to width and padding. The handler then rewrites dragStartX
 * and dragEndY from those updated values. The derived pair reads width and padding back, so the
 * two accumulating writes must come first.
 */
package com.galnevex.dalravex.ui.debug.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp

// Pointer input handler from GlobalDebugger.kt: a long-press haptic on drag start, then
// the drag moves width and padding and places the drag start/end positions 10dp from them.
class DragPanHandler(
    private val feedback: HapticFeedback,
    private val widthOffset: Float,
    private val width: MutableState<Dp>,
    private val height: MutableState<Dp>,
    private val padding: MutableState<Dp>,
    private val sheetOffset: MutableState<Dp>,
    private val dragStartY: MutableState<Dp>,
    private val dragStartX: MutableState<Dp>,
    private val minHeight: MutableState<Dp>,
    private val dragEndY: MutableState<Dp>,
) : PointerInputEventHandler {
    private fun performLongPressFeedback(feedback: HapticFeedback, offset: Offset) {
        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    private fun PointerInputScope.applyDragPosition(
        change: PointerInputChange,
        offset: Offset,
    ) {
        val dragAmount = offset
        val dx = with(this) { dragAmount.x.toDp() }
        val dy = with(this) { dragAmount.y.toDp() }

        // The horizontal delta grows width, capped by height. For example, width 50.dp plus dx
        // 5.dp with height 52.dp gives 52.dp, and a leftward drag stops at 0.dp.
        setWidthValue(width, (getWidthValue(width) + dx).coerceIn(0.dp, getHeightValue(height)))
        setPaddingValue(padding, (getPaddingValue(padding) + dy).coerceIn(0.dp, getSheetOffsetValue(sheetOffset)))
        // Uses the clamped width just written, with widthOffset read as dp without density
        // scaling. Width 52.dp and widthOffset 4 give 46.dp before the dragStartY bound.
        setDragStartXValue(dragStartX, (getWidthValue(width) + widthOffset.dp - 10.dp).coerceIn(0.dp, getDragStartYValue(dragStartY)))
        // Stays 10.dp past padding unless minHeight is smaller. For example, padding 30.dp gives
        // 40.dp.
        setDragEndYValue(dragEndY, (getPaddingValue(padding) + 10.dp).coerceIn(0.dp, getMinHeightValue(minHeight)))
    }

    /**
     * Haptic on start, position updates on every move, for as long as the pointer scope lives.
     */
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset -> performLongPressFeedback(feedback, offset) },
            onDrag = { change, offset -> applyDragPosition(change, offset) }
        )
    }
}
