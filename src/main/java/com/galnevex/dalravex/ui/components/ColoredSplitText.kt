/*
 * Draws prefix, separator and content as one Text, each piece in its own color, cut off with an
 * ellipsis after maxLines lines. When hasShadow is true, a Shadow built from the shadow arguments
 * is merged into the given style before the text is drawn.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 文本组件，用于显示XX | 文本标题
@Composable
fun ColoredSplitText(
    prefix: String,            // 前缀文本
    content: String,          // 实际文本内容
    prefixColor: Color,       // 前缀颜色
    contentColor: Color = Color.White,     // 文本内容颜色
    separator: String = " | ",    // 分隔符
    separatorColor: Color = Color(0xFFA4A4A4),  // 分隔符颜色
    maxLines: Int = 2,
    style: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal),
    hasShadow: Boolean = true,
    shadowColor: Color = Color.Black.copy(alpha = 0.7f),
    shadowRadius: Float = 4f,
    shadowOffsetX: Dp = 0.dp,
    shadowOffsetY: Dp = 2.dp,
    modifier: Modifier = Modifier
) {
    // 应用阴影效果到文本样式
    val shadowStyle = if (hasShadow) {
        // copy keeps every other attribute of the caller's style and replaces only the shadow. The
        // offset takes the bare numbers of shadowOffsetX and shadowOffsetY, so the defaults 0.dp
        // and 2.dp give Offset(0f, 2f).
        style.copy(
            shadow = Shadow(
                color = shadowColor,
                offset = Offset(shadowOffsetX.value, shadowOffsetY.value),
                blurRadius = shadowRadius
            )
        )
    } else {
        // Without a shadow, the caller's style is used unchanged, including any shadow it already
        // carries.
        style
    }
    
    // 构建带有不同颜色的注释字符串
    val annotatedString = buildAnnotatedString {
        // 添加带颜色的前缀
        withStyle(SpanStyle(color = prefixColor)) {
            // Each withStyle span covers only its own append, so the three colors never spill into
            // each other. An empty prefix still leaves the separator in front of the content.
            append(prefix)
        }
        
        // 添加分隔符
        withStyle(SpanStyle(color = separatorColor)) {
            append(separator)
        }
        
        // 添加带颜色的内容
        withStyle(SpanStyle(color = contentColor)) {
            append(content)
        }
    }
    
    // Span colors override any color in shadowStyle over their ranges. Text past maxLines ends in
    // an ellipsis.
    Text(
        text = annotatedString,
        modifier = modifier,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        style = shadowStyle
    )
}
