/*
 * Turns a drag gesture into updates of shared Dp states. The haptic fires once when
 * detectDragGestures reports the drag start. On each move, the pixel delta becomes Dp and is added
 * to dragStartX and dragEndY. Width and padding are then recomputed from those freshly written
 * values, so the position states must be written before the derived ones.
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
// the drag moves the tracked positions, each clamped to its own upper bound.
class DragHapticPanHandler(
    private val feedback: HapticFeedback,
    private val widthOffset: Float,
    private val heightOffset: Float,
    private val dragStartX: MutableState<Dp>,
    private val dragStartY: MutableState<Dp>,
    private val dragEndY: MutableState<Dp>,
    private val minHeight: MutableState<Dp>,
    private val height: MutableState<Dp>,
    private val width: MutableState<Dp>,
    private val sheetOffset: MutableState<Dp>,
    private val padding: MutableState<Dp>,
) : PointerInputEventHandler {
    /**
     * Called from onDragStart once the drag is recognised, and fires the long-press haptic once
     * per gesture.
     */
    private fun performLongPressHaptic(feedback: HapticFeedback, offset: Offset) {
        feedback.performHapticFeedback(HapticFeedbackType.LongPress)
    }

    private fun PointerInputScope.updateDragOffsets(
        change: PointerInputChange,
        offset: Offset,
    ) {
        val dragAmount = offset
        // toDp uses the scope's density, so at density 2 a 20px move becomes 10.dp.
        val dx = with(this) { dragAmount.x.toDp() }
        val dy = with(this) { dragAmount.y.toDp() }
        // The horizontal delta accumulates, bounded above by the dragStartY value. For example,
        // 30.dp plus dx 10.dp with a bound of 35.dp gives 35.dp.
        setDragStartXValue(dragStartX, (getDragStartXValue(dragStartX) + dx).coerceIn(0.dp, getDragStartYValue(dragStartY)))
        setDragEndYValue(dragEndY, (getDragEndYValue(dragEndY) + dy).coerceIn(0.dp, getMinHeightValue(minHeight)))
        // Reads dragStartX back after the write above, so width follows the clamped position.
        // widthOffset and heightOffset are raw Floats taken as dp with no density scaling, e.g. 35
        // + 8 − 12 = 31.dp, then bounded by height.
        setWidthValue(width, (getDragStartXValue(dragStartX) + widthOffset.dp - heightOffset.dp).coerceIn(0.dp, getHeightValue(height)))
        // Padding copies the just-clamped dragEndY, clamped again to the sheetOffset bound.
        setPaddingValue(padding, (getDragEndYValue(dragEndY)).coerceIn(0.dp, getSheetOffsetValue(sheetOffset)))
    }

    /**
     * Body of a pointerInput block; detectDragGestures keeps handling gestures until this scope is
     * cancelled.
     */
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset -> performLongPressHaptic(feedback, offset) },
            onDrag = { change, offset -> updateDragOffsets(change, offset) }
        )
    }
}
