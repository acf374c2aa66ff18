/*
 * Draws a dashed line through the center of its canvas, horizontally or vertically, taking dash
 * length and thickness as raw pixels from a Size and the gap in Dp.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun HorizontalDashLine(
    dashSize: Size,
    color: Color,
    strokeCap: StrokeCap = StrokeCap.Butt,
    gap: Dp = 4.dp,
    modifier: Modifier = Modifier
) {
    // The intervals are on then off: a 10 px dash with a 4.dp gap at density 2 repeats every 18 px
    // and starts with a dash at the edge, since the phase is 0.
    Canvas(modifier = modifier) {
        // 创建虚线效果
        val pathEffect = PathEffect.dashPathEffect(
            floatArrayOf(dashSize.width, gap.toPx()),
            0f
        )

        // The stroke width is dashSize.height; Round or Square caps extend each dash by half that
        // width at both ends, which eats into the gap.
        drawLine(
            color = color,
            start = Offset(0f, size.height / 2f),
            end = Offset(size.width, size.height / 2f),
            strokeWidth = dashSize.height,
            cap = strokeCap,
            pathEffect = pathEffect
        )
    }
}

@Composable
fun VerticalDashLine(
    dashSize: Size,
    color: Color,
    strokeCap: StrokeCap = StrokeCap.Butt,
    gap: Dp = 4.dp,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier) {
        // 创建虚线效果
        val pathEffect = PathEffect.dashPathEffect(
            floatArrayOf(dashSize.height, gap.toPx()),
            0f
        )

        // Mirrors the horizontal case: dashSize.height sets the dash length and dashSize.width
        // sets the stroke thickness.
        drawLine(
            color = color,
            start = Offset(size.width / 2f, 0f),
            end = Offset(size.width / 2f, size.height),
            strokeWidth = dashSize.width,
            cap = strokeCap,
            pathEffect = pathEffect
        )
    }
}
