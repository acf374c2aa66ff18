/*
 * Draws a ring-shaped progress indicator on a Canvas. A full-circle track arc is drawn first, then
 * a progress arc over it from the same start angle. Both arcs share one inset square, so the
 * stroke stays inside the composable's bounds. Progress is a fraction of a turn, where 1f is a
 * full circle.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CircularProgressBar(
    modifier: Modifier = Modifier,
    startAnchor: CircularProgressStartAnchor = CircularProgressStartAnchor.TOP,
    strokeWidth: Dp = 2.dp,
    trackColor: Color = Color(0x66979797),
    progressColor: Color = Color(0xFFFF87C3),
    progress: Float,
) {
    Canvas(modifier = modifier) {
        val strokePx = strokeWidth.toPx()
        // Half the stroke is subtracted because a stroke is centred on its path. For a 100px
        // square with a 4px stroke the radius is 48px, so the outer edge just touches the bounds.
        val radius = (size.minDimension / 2f) - (strokePx / 2f)
        val rect = Rect(
            left = center.x - radius,
            top = center.y - radius,
            right = center.x + radius,
            bottom = center.y + radius,
        )
        val startAngle = startAnchor.startAngle

        drawArc(
            color = trackColor,
            startAngle = startAngle,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = Offset(rect.left, rect.top),
            size = androidx.compose.ui.geometry.Size(rect.width, rect.height),
            style = Stroke(width = strokePx),
        )

        // This arc is drawn after the track so it paints on top, and progress 0.25f gives a
        // 90-degree sweep. The square cap extends each end by half the stroke width.
        drawArc(
            color = progressColor,
            startAngle = startAnchor.startAngle,
            sweepAngle = progress * 360f,
            useCenter = false,
            topLeft = Offset(rect.left, rect.top),
            size = androidx.compose.ui.geometry.Size(rect.width, rect.height),
            style = Stroke(width = strokePx, cap = StrokeCap.Square),
        )
    }
}
