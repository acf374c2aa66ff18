/*
 * Provides a shimmer modifier for loading placeholders. An infinite transition moves progress from
 * 0 to 1, and six gradient stops built from ShimmerConfig shape the band. drawWithContent paints
 * that gradient over the drawn content on each frame. With isLoading false the modifier is
 * returned as is.
 */
package app.shimmer

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import kotlin.math.cos
import kotlin.math.sin

/**
 * 骨架屏闪光参数。
 * @param contentColor 底色，铺满整个区域
 * @param highlightColor 高光色
 * @param intensity 高光带全亮部分占宽度的比例
 * @param dropOff 高光带两侧渐变部分占宽度的比例
 * @param tilt 高光带倾斜角度（度）
 * @param duration 一次扫过的时长（毫秒）
 * @param delay 两次扫过之间的停顿（毫秒）
 */
data class ShimmerConfig(
    val contentColor: Color = Color(0x0AFFFFFF),
    val highlightColor: Color = Color(0x0FFFFFFF),
    val intensity: Float = 0.05f,
    val dropOff: Float = 0.1f,
    val tilt: Float = 0f,
    val duration: Float = 1500f,
    val delay: Float = 150f,
)

/**
 * 加载中时在内容之上绘制从左向右扫过的高光；不在加载中时不做任何绘制。
 */
fun Modifier.shimmer(isLoading: Boolean, config: ShimmerConfig = ShimmerConfig()): Modifier =
    if (!isLoading) this else composed {
        /**
         * The delay is part of every repeat, so with the defaults one sweep cycle lasts 1500 + 150
         * = 1650 ms.
         */
        val progress by rememberInfiniteTransition(label = "shimmer").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                tween(config.duration.toInt(), config.delay.toInt(), LinearEasing)
            ),
            label = "shimmerProgress"
        )
        /**
         * With the defaults the stops fall at 0, 0.425, 0.475, 0.525, 0.575 and 1: a band 0.05
         * wide with a 0.05 fade on each side. The clamps keep the stops within 0 to 1 when
         * intensity plus dropOff exceeds 1.
         */
        val stops = with(config) {
            arrayOf(
                0f to contentColor,
                ((1 - intensity - dropOff) / 2).coerceAtLeast(0f) to contentColor,
                ((1 - intensity) / 2).coerceAtLeast(0f) to highlightColor,
                ((1 + intensity) / 2).coerceAtMost(1f) to highlightColor,
                ((1 + intensity + dropOff) / 2).coerceAtMost(1f) to contentColor,
                1f to contentColor,
            )
        }
        drawWithContent {
            drawContent()
            val width = size.width
            val angle = Math.toRadians(config.tilt.toDouble())
            // 渐变带宽度等于组件宽度，起点从左侧外一个宽度处移动到右侧边缘
            val start = Offset(-width + progress * 2 * width, 0f)
            // With tilt 0 the end lies one width to the right of start, so the gradient spans
            // exactly the component width.
            val end = start + Offset((width * cos(angle)).toFloat(), (width * sin(angle)).toFloat())
            // The rect covers the whole area; outside start and end the clamped gradient shows its
            // end stops, which are contentColor.
            drawRect(Brush.linearGradient(*stops, start = start, end = end))
        }
    }
