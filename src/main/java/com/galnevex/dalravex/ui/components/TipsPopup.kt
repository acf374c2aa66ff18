package com.galnevex.dalravex.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.galnevex.dalravex.AppResources

/**
 * 简单气泡提示弹窗.
 *
 * @param onDismissRequest 请求关闭弹窗.
 * @param text 气泡文字.
 * @param modifier - [Modifier].
 * @param visible 是否显示.
 * @param alignment 对齐方式, 默认 [Alignment.BottomStart].
 * @param offset 偏移, 默认 [IntOffset.Zero].
 * @param color 文字颜色.
 * @param fontSize 文字大小.
 * @param paddingStart 九宫格 start paddings.
 * @param paddingTop 九宫格 top paddings.
 * @param paddingEnd 九宫格 end paddings.
 * @param paddingBottom 九宫格 bottom paddings.
 * @param height 尺寸.
 *
 */
@Composable
fun SimpleTipsPopup(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.BottomStart,
    offset: IntOffset = IntOffset(0, 0),
    color: Color = Color.White,
    fontSize: TextUnit = 11.sp,
    paddingStart: Dp = 8.dp,
    paddingTop: Dp = 8.dp,
    paddingEnd: Dp = 8.dp,
    paddingBottom: Dp = 14.dp,
    height: Dp = 200.dp
) {
    // This only changes the defaults (BottomStart, 11sp); it passes no background or rect, so
    // TipsPopup's own defaults apply.
    TipsPopup(
        onDismissRequest = onDismissRequest,
        text = text,
        modifier = modifier,
        visible = visible,
        alignment = alignment,
        offset = offset,
        color = color,
        fontSize = fontSize,
        paddingStart = paddingStart,
        paddingTop = paddingTop,
        paddingEnd = paddingEnd,
        paddingBottom = paddingBottom,
        height = height
    )
}

/**
 * 气泡提示弹窗, 背景为九宫格图片.
 *
 * @param onDismissRequest 请求关闭弹窗.
 * @param text 气泡文字.
 * @param modifier - [Modifier].
 * @param visible 是否显示.
 * @param alignment 对齐方式, 默认 [Alignment.TopCenter].
 * @param color 文字颜色.
 * @param fontSize 文字大小.
 * @param textAlign 文字对齐方式..
 * @param backgroundRes 背景九宫格资源id.
 * @param ninePatchRect - [Rect] 九宫格边缘参数.
 * @param paddingStart 九宫格 start paddings.
 * @param paddingTop 九宫格 top paddings.
 * @param paddingEnd 九宫格 end paddings.
 * @param paddingBottom 九宫格 bottom paddings.
 * @param height 尺寸.
 *
 */
@Composable
fun TipsPopup(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    text: String,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopCenter,
    offset: IntOffset = IntOffset(0, 0),
    color: Color = Color.White,
    fontSize: TextUnit = 12.sp,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign = TextAlign.Left,
    paddingStart: Dp = 8.dp,
    paddingTop: Dp = 8.dp,
    paddingEnd: Dp = 8.dp,
    paddingBottom: Dp = 14.dp,
    height: Dp = 200.dp,
    @DrawableRes backgroundRes: Int = AppResources.bg_common_pop_tips,
    ninePatchRect: Rect? = null,
) {
    // Dismissing does not hide the popup by itself. The caller must set visible to false in
    // onDismissRequest, which removes the Popup from composition.
    if (visible) {
        // Because the popup is focusable, it takes key focus, and a back press or an outside tap
        // both call onDismissRequest.
        Popup(
            alignment = alignment,
            offset = offset,
            onDismissRequest = onDismissRequest,
            properties = PopupProperties(
                focusable = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            val bg = ImageBitmap.imageResource(backgroundRes)
            // A null ninePatchRect always gets this fixed rect, whatever backgroundRes is, so pass
            // a rect along with a custom background.
            val rect = ninePatchRect ?: Rect(left = 150f, top = 60f, right = 180f, bottom = 80f)
            // size() fixes the bounds at 80dp by height, and wrapContentSize() then lets the
            // bubble shrink to its text inside them. Padding comes after ninePatchBehind, so the
            // background also covers the padding.
            Box(
                modifier = modifier
                    .size(80.dp, height)
                    .wrapContentSize()
                    .ninePatchBehind(bg, rect)
                    .padding(start = paddingStart, top = paddingTop, end = paddingEnd, bottom = paddingBottom),
                contentAlignment = Alignment.Center,
            ) {
                // The line height stays at 16sp whatever fontSize is, so larger sizes crowd
                // wrapped lines.
                Text(
                    text = text,
                    style = TextStyle(
                        color = color,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                        textAlign = textAlign,
                        lineHeight = 16.sp
                    )
                )
            }
        }
    }
}
