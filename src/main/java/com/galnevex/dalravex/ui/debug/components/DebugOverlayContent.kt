/*
 * Draws the debug overlay inside a constraints box. While the open flag is set, it shows either a
 * draggable floating button or, once the logger reports expanded, a fixed-size panel with a drag
 * strip and the debugger content. Both modes read their position from caller-supplied MutableState
 * holders, and the two drag handlers write to those holders. Because the positions live in these
 * states rather than in local variables, they survive recomposition and switching between the two
 * modes.
 */
package com.galnevex.dalravex.ui.debug.components

import A.h_2

import debug.ExceptionLogger
import debug.ShellUtils

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.galnevex.dalravex.utils.DelegatingInvoker
import com.galnevex.dalravex.utils.EmptyInvoker

/**
 * 调试面板覆盖内容，负责展示调试按钮与调试面板，以及处理拖拽逻辑。
 *
 * @param onEvent 回调事件
 * @param size 按钮大小（单位Dp）
 * @param haptic 触觉反馈引擎
 * @param panelWidth 面板宽度（单位Dp）
 * @param panelHeight 面板高度（单位Dp）
 * @param isDebuggerOpen 调试面板开关状态
 */
class DebugOverlayContent(
    private val logger: ExceptionLogger,
    private val size: Float,
    private val onEvent: (ShellUtils) -> Unit,
    private val haptic: HapticFeedback,
    private val panelWidth: Float,
    private val panelHeight: Float,
    private val minHeight: MutableState<Dp>,
    private val panelHeightState: MutableState<Dp>,
    private val isDebuggerOpen: MutableState<Boolean>,
    private val dragStartX: MutableState<Dp>,
    private val dragEndY: MutableState<Dp>,
    private val dragStartY: MutableState<Dp>,
    private val dragEndX: MutableState<Dp>,
    private val panelY: MutableState<Dp>,
    private val width: MutableState<Dp>,
    private val panelX: MutableState<Dp>,
    private val padding: MutableState<Dp>
) {

    /**
     * 点击悬浮按钮时发送事件。
     */
    private fun sendClickEvent(callback: (ShellUtils) -> Unit) = callback(ShellUtils.ShellResult(true))

    /**
     * On every composition this records the box's maxWidth and maxHeight, then draws nothing
     * unless isDebuggerOpen is true; logger.isExpanded() picks button or panel.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        minHeight.setMinHeightValue(maxWidth)
        panelHeightState.setPanelHeightValue(maxHeight)
        if (isDebuggerOpen.isDebuggerOpenValue) {
            if (!logger.isExpanded()) {
                // In button mode the button is a size-dp square placed at (dragStartX, dragEndY);
                // with size 48f, the 12dp padding on each side leaves a 24dp square for the icon.
                var modifier: Modifier = Modifier
                    .size(size.dp)
                    .offset(dragStartX.getDragStartXValue(), dragEndY.getDragEndYValue())
                // Background and border come after offset, so they are drawn at the moved
                // position, and both use the same shape built from the button size.
                modifier = modifier
                    .background(Color.Black.copy(alpha = 0.7f), h_2.c(size.dp))
                    .border(
                        1.dp,
                        Color.White.copy(alpha = 0.7f),
                        h_2.c(size.dp)
                    )
                    .padding(12.dp)
                // A tap passes ShellUtils.ShellResult(true) to onEvent; this class changes no
                // state of its own on a tap.
                modifier = modifier.clickable { sendClickEvent(onEvent) }
                // remember keyed on haptic keeps one handler across recompositions and rebuilds it
                // only when the haptic instance changes. The arguments must follow
                // DragHapticPanHandler's parameter order, which differs from DragPanHandler's
                // below.
                val dragHandler = remember(haptic) {
                    DragHapticPanHandler(
                        haptic,
                        size,
                        panelWidth,
                        dragStartX,
                        dragStartY,
                        dragEndY,
                        dragEndX,
                        panelY,
                        width,
                        panelX,
                        padding
                    )
                }
                // The Unit key starts the gesture block once for this node and does not restart it
                // on recomposition.
                modifier = modifier.pointerInput(Unit, dragHandler)
                Box(modifier, contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = E.b_2.a(C.b_2.a.a()),
                        contentDescription = "Debug",
                        modifier = Modifier.fillMaxSize(),
                        tint = Color.White
                    )
                }
            } else {
                // In panel mode the panel has a fixed panelWidth × panelHeight size and is offset
                // by the width and padding states, not by the button's dragStartX and dragEndY.
                var modifier: Modifier = Modifier
                    .width(panelWidth.dp)
                    .height(panelHeight.dp)
                    .offset(width.getWidthValue(), padding.getPaddingValue())
                // Clipping before the background makes the 0.85-alpha fill follow the clip shape
                // rather than the full rectangle.
                modifier = modifier.clip(h_2.c(16.dp))
                modifier = modifier.background(color = Color.Black.copy(alpha = 0.85f))
                val interactionSource = remember { MutableInteractionSource() }
                // This makes the whole panel a click target that shows no indication on a tap; its
                // onClick is a DelegatingInvoker around EmptyInvoker.
                modifier = modifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = DelegatingInvoker(EmptyInvoker)
                )
                Box(modifier, contentAlignment = Alignment.TopStart) {
                    // This follows the same remember(haptic) pattern as the button; DragPanHandler
                    // receives the same state holders, but in its own argument order.
                    val dragHandler = remember(haptic) {
                        DragPanHandler(
                            haptic,
                            panelWidth,
                            width,
                            panelY,
                            padding,
                            panelX,
                            dragStartY,
                            dragStartX,
                            dragEndX,
                            dragEndY
                        )
                    }
                    // This 16dp strip across the panel's top is the only area this class wires to
                    // DragPanHandler, so it is where the panel is dragged from.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(16.dp)
                            .align(Alignment.TopCenter)
                            .pointerInput(Unit, dragHandler),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // This is a visible grip only: a 40×3dp bar centered in the strip, with no
                        // input handling of its own.
                        Spacer(
                            modifier = Modifier
                                .size(40.dp, 3.dp)
                                .background(
                                    Color.White.copy(alpha = 0.7f),
                                    h_2.c(3.dp)
                                )
                                .align(Alignment.Center)
                        )
                    }
                    // Because it is added after the strip, the debugger content draws above the
                    // strip in this Box wherever the two overlap.
                    showDebuggerPanel(logger, onEvent)
                }
            }
        }
    }
}
