/*
 * Shows a horizontal row of tappable entries in a dark bubble popup placed relative to an anchor
 * point. ChatPopupMenu stores the popup's measured width in state after layout, and the next
 * composition uses that width to center the bubble on anchor.x and keep it on screen. Vertical
 * placement is a fixed upward shift, or anchor.y minus a larger shift when above is true. Tapping
 * an entry runs its action and then, if the entry asks for it, the dismiss callback, which the
 * popup also calls on back press or an outside tap.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.compose.ui.platform.LocalInspectionMode
import com.galnevex.dalravex.utils.debouncedClick
import kotlin.math.roundToInt

@Composable
fun ChatPopupMenu(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    menuItems: List<ChatPopupMenuItem>,
    modifier: Modifier = Modifier,
    gap: Dp = 0.dp,
    anchor: Offset = Offset.Zero,
    anchorBounds: Rect = Rect.Zero,
    above: Boolean = false
) {
    if (!visible) return
    val isInPreview = LocalInspectionMode.current
    // 获取弹窗自身宽度
    var popupWidth by remember { mutableIntStateOf(0) }
    val marginEnd = 14.dp
    val arrowWidth = 37.dp
    val tailHeight = 8.dp
    val containerWidth = arrowWidth + tailHeight // 弹窗整体高度
    val customShape = BubbleTailShape(arrowWidth = 9.dp, arrowTopMargin = marginEnd, arrowSideMargin = tailHeight, xOffset = 2.dp)
    // Both vertical shifts are the 45dp container height plus a margin: 49dp when shown below,
    // 85dp when shown above.
    val xOffsetPx = with(LocalDensity.current) { containerWidth.toPx() } + with(LocalDensity.current) { 4.dp.toPx() }
    val xOffsetPx40 = with(LocalDensity.current) { containerWidth.toPx() } + with(LocalDensity.current) { 40.dp.toPx() }
    val anchorPaddingPx = with(LocalDensity.current) { gap.toPx() }
    // 获取屏幕宽度
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp * LocalDensity.current.density
    // The clamp keeps anchorLeft + offsetX between 0 and screenWidth - gap - popupWidth. Example:
    // 720px screen, gap 0, anchorBounds.left 100, popupWidth 300, anchor.x 500 gives a raw offset
    // of 350, which is clamped to maxX 320.
    val anchorLeft = anchorBounds.left - anchorPaddingPx
    val minX = -anchorLeft
    val maxX = screenWidth - anchorPaddingPx - anchorLeft - popupWidth // 过宽偏移
    val rawOffsetX = anchor.x - popupWidth / 2f
    val offsetX = rawOffsetX.roundToInt().coerceIn(minX.toInt(), maxX.toInt())
    // 设置垂直偏移
    val offsetY = if (above) {
        (anchor.y - xOffsetPx40).roundToInt()
    } else {
        -xOffsetPx.roundToInt()
    }
    // In the preview there is no real anchor or screen, so the popup is drawn at the origin.
    val offset = if (isInPreview) {
        IntOffset(x = 0, y = 0)
    } else {
        IntOffset(x = offsetX, y = offsetY)
    }


    // Back press and a tap outside both reach onDismissRequest; the caller must set visible to
    // false for the popup to disappear.
    Popup(
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(
            focusable = true,
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        ),
        offset = offset
    ) {
        Surface(
            modifier = modifier
                .wrapContentSize()
                .height(containerWidth)
                .onGloballyPositioned { coordinates ->
                    popupWidth = coordinates.size.width
                },
            shadowElevation = 4.dp,
            color = Color(0xF2000000),
            shape = customShape
        ) {
            Row( horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .wrapContentHeight(Alignment.Top)
                    .padding(horizontal = 12.dp)) {
                menuItems.forEachIndexed { index, menuItem ->
                    if (index > 0) {
                        Box(
                            modifier = Modifier
                                .width(1.dp)
                                .height(20.dp)
                                .align(Alignment.CenterVertically)
                                .background(Color(0x33FFFFFF)) // 半透明白线
                        )
                    }
                    Row(
                        modifier = Modifier
                            .wrapContentWidth()
                            .height(arrowWidth)
                            .debouncedClick {
                                menuItem.onClick()
                                if (menuItem.dismissOnClick) {
                                    onDismissRequest()
                                }
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With no icon, the row holds just the text; with one, an 18dp image and
                        // an 8dp gap come before it, and the entry text doubles as its content
                        // description.
                        menuItem.icon?.let {
                            Image(
                                painter = painterResource(it),
                                contentDescription = menuItem.text,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        Text(
                            text = menuItem.text,
                            style = TextStyle(color = Color.White, fontSize = 14.sp)
                        )
                    }
                }
            }
        }
    }


}



// 预览
@Preview(showBackground = true, backgroundColor = 0xFF666666)
@Composable
fun ChatPopupMenuPreview() {
    // Three text-only entries with empty actions and all placement defaults, so the layout can be
    // checked at zero offset.
    ChatPopupMenu(
        visible = true,
        onDismissRequest = {  },
        menuItems = listOf(
            ChatPopupMenuItem("复制", onClick = {  }),
            ChatPopupMenuItem("赞\uD83D\uDC4D", onClick = {  }),
            ChatPopupMenuItem("踩\uD83D\uDC4E", onClick = {  })
        )
    )
}
