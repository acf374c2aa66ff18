/*
 * Shows a popup menu drawn over a stretchable nine-patch background image. CustomPopupMenu
 * composes the Popup only while show is true, and the Popup hosts CustomPopupMenuContent. That
 * content loads the background bitmap, sizes a column and emits one CustomPopupMenuItem per entry.
 * Each item's click runs the item's own action and then onDismissRequest. The caller owns the show
 * flag, so it must set it to false in onDismissRequest for the menu to close.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.galnevex.dalravex.AppResources
import com.galnevex.dalravex.utils.debouncedClick

@Composable
fun CustomPopupMenu(
    show: Boolean,
    onDismissRequest: () -> Unit,
    menuItems: List<PopupMenuItem>,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopEnd,
    offset: IntOffset = IntOffset.Zero,
    width: Dp? = null,
    backgroundRes: Int = AppResources.bg_session_manage_popup, // 默认9图，可外部传入
    ninePatchSlice: Rect? = null, // 可自定义切片区域
    textColor: Color = Color.White, // 文字颜色
    fontSize: TextUnit = 12.sp, // 文字大小
    fontWeight: FontWeight? = null, // 文字粗细
    paddingTop: Dp = 10.dp, // 顶部padding
    paddingBottom: Dp = 0.dp, // 底部padding
) {
    // Leaving the composition when show is false removes the Popup entirely, so no state inside it
    // survives between openings.
    if (show) {
        // Back presses and outside taps both go to onDismissRequest. Focusable is true so that the
        // popup can receive the back press.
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
            CustomPopupMenuContent(
                list = menuItems,
                onDismissRequest = onDismissRequest,
                modifier = modifier,
                width = width,
                backgroundRes = backgroundRes,
                ninePatchSlice = ninePatchSlice,
                textColor = textColor,
                fontSize = fontSize,
                fontWeight = fontWeight,
                paddingTop = paddingTop,
                paddingBottom = paddingBottom
            )
        }
    }
}

@Composable
private fun CustomPopupMenuContent(
    list: List<PopupMenuItem>,
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    width: Dp? = null,
    backgroundRes: Int = AppResources.bg_session_manage_popup,
    ninePatchSlice: Rect? = null,
    textColor: Color = Color.White,
    fontSize: TextUnit = 12.sp,
    fontWeight: FontWeight? = null,
    paddingTop: Dp = 10.dp,
    paddingBottom: Dp = 0.dp,
) {
    // Without a custom slice, the default slice is derived from this bitmap's pixel size.
    val imageBitmap = ImageBitmap.imageResource(backgroundRes)
    // Keeps a fixed 20 px border that is not stretched. For example, a 100x60 bitmap yields
    // Rect(20, 20, 80, 40).
    val defaultSlice = Rect(20f, 20f, imageBitmap.width - 20f, imageBitmap.height - 20f)

    Column(
        modifier = modifier
            .then(
                if (width != null) {
                    Modifier.width(width)
                } else {
                    // With no explicit width, the column takes the widest item's maximum intrinsic
                    // width. Each item's fillMaxWidth then stretches to that shared width instead
                    // of to the whole window.
                    Modifier.width(IntrinsicSize.Max)
                }
            )
            .ninePatchBehind(
                bitmap = imageBitmap,
                stretchRect = ninePatchSlice ?: defaultSlice
            )
            .padding(
                top = paddingTop,
                bottom = paddingBottom
            )
    ) {
        // An empty list leaves only the padded background with no rows.
        list.forEach { item ->
            // 使用 item 和 onDismissRequest 作为 key，确保列表项变化时重新创建回调
            val itemOnClick = remember(item, onDismissRequest) {
                {
                    item.onClick()
                    // The dismiss call comes after the item's action, so the action still runs
                    // while the popup is shown.
                    onDismissRequest()
                }
            }
            CustomPopupMenuItem(
                text = item.text,
                onClick = itemOnClick,
                textColor = textColor,
                fontSize = fontSize,
                fontWeight = fontWeight
            )
        }
    }
}

/**
 * 通用弹窗菜单项
 */
@Composable
private fun CustomPopupMenuItem(
    text: String,
    onClick: () -> Unit,
    textColor: Color = Color.White,
    fontSize: TextUnit = 12.sp,
    fontWeight: FontWeight? = null,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxWidth()  // 使选项区域充满弹窗宽度，确保整行都可点击
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .debouncedClick(debounceTime = 500L) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // A null fontWeight leaves the weight unspecified in this TextStyle.
        Text(
            text = text,
            style = TextStyle(
                color = textColor,
                fontSize = fontSize,
                fontWeight = fontWeight
            )
        )
    }
}
