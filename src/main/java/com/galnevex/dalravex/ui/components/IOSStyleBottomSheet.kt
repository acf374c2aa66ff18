/*
 * Shows a bottom action menu inside a full-width dialog: a rounded white group of rows separated
 * by thin dividers, then a separate cancel row below it. Every row is an IOSSheetRow, a 56 dp
 * full-width tappable label. Nothing is composed while visible is false. A dialog dismiss request
 * or the cancel row calls onDismiss, while an item row calls only that item's own handler.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * iOS 风格的底部操作菜单：圆角菜单组 + 独立的"取消"按钮，点击遮罩或取消时回调 onDismiss。
 * 菜单项点击只执行 item.onClick，是否关闭由调用方决定。
 */
@Composable
fun IOSStyleBottomSheet(
    visible: Boolean,
    menuItems: List<IOSMenuItem>,
    onDismiss: () -> Unit
) {
    // 以弹窗显示：首页的 Tab 栏盖在页面之上，菜单留在页面里时"取消"会被它遮住
    if (!visible) return
    // usePlatformDefaultWidth = false lets the content span the whole screen width, and
    // decorFitsSystemWindows = false lets it reach behind the system bars, which is why the inner
    // column pads itself by the navigation bar insets.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)) {
    CommonBottomSheetDialog(visible = visible, onDismissClick = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(10.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color.White)
            ) {
                // A 1 dp divider goes before every row except the first, so three items give two
                // dividers; an empty list leaves an empty rounded group above the cancel row.
                menuItems.forEachIndexed { index, item ->
                    if (index > 0) {
                        Spacer(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFEFEFEF)))
                    }
                    IOSSheetRow(item.text, item.textColor, item.onClick)
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The cancel row sits in its own rounded box 8 dp below the group and uses onDismiss
            // as its click handler.
            Box(modifier = Modifier.clip(RoundedCornerShape(14.dp)).background(Color.White)) {
                IOSSheetRow("取消", Color(0xFF333333), onDismiss)
            }
        }
    }
    }
}

@Composable
private fun IOSSheetRow(text: String, color: Color, onClick: () -> Unit) {
    // The whole 56 dp full-width box is the click target, not only the text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, color = color, fontSize = 17.sp)
    }
}
