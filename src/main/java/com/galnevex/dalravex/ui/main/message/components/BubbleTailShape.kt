/*
 * Builds a speech-bubble outline as one path: a rounded body on top and a triangular tail hanging
 * from its bottom edge.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

/**
 * 带尖角的气泡：上方圆角矩形，下方居中（右移 xOffset）一个宽 arrowWidth、高 arrowSideMargin 的三角，
 * 圆角半径为 arrowTopMargin（不超过矩形高度的一半）。
 */
class BubbleTailShape(
    private val arrowWidth: Dp,
    private val arrowTopMargin: Dp,
    private val arrowSideMargin: Dp,
    private val xOffset: Dp,
) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        with(density) {
            val tailHeight = arrowSideMargin.toPx()
            // The tail height is taken out of the given size, so the body and the tail together
            // fill the bounds exactly.
            val bodyHeight = size.height - tailHeight
            // Capping the radius at half the body height keeps opposite corners from overlapping;
            // for example, a 40 px body with a 30 px requested radius gets 20 px corners.
            val radius = arrowTopMargin.toPx().coerceAtMost(bodyHeight / 2)
            // xOffset moves the tail tip away from the horizontal center; a negative value moves
            // it left.
            val centerX = size.width / 2 + xOffset.toPx()
            val halfTail = arrowWidth.toPx() / 2
            val path = Path().apply {
                addRoundRect(RoundRect(0f, 0f, size.width, bodyHeight, CornerRadius(radius)))
                // The triangle's base lies on the body's bottom edge, and its tip touches the
                // bottom of the bounds.
                moveTo(centerX - halfTail, bodyHeight)
                lineTo(centerX, size.height)
                lineTo(centerX + halfTail, bodyHeight)
                close()
            }
            // Generic is needed because the outline is a free-form path, not a plain rectangle or
            // rounded rectangle.
            return Outline.Generic(path)
        }
    }
}
