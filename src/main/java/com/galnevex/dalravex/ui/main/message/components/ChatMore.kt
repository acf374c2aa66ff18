/*
 * Draws the row of extra chat actions under the input box: each menu id becomes an icon with its
 * name beneath it, and a tap reports that id through onItemClick. Only the memory-manage entry can
 * carry the red dot, and only while showUnread is true.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.chat.intent.ChatMoreMenuId
import com.galnevex.dalravex.utils.debouncedClick

/**
 * 输入框下方“更多”面板：图标 + 名称，记忆管理带未读红点
 */
@Composable
fun ChatMore(
    items: List<ChatMoreMenuId>,
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    showUnread: Boolean = false,
    onItemClick: (ChatMoreMenuId) -> Unit = {},
) {
    // Items are spaced 28 dp apart and top-aligned, so icons stay level even when their names
    // differ in height.
    Row(
        modifier = modifier
            .background(backgroundColor)
            .padding(horizontal = 24.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(28.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each id is first wrapped in a ChatMoreItem with an unread flag and a click action bound
        // to that id. The flag is true only when showUnread is set and the id equals
        // ChatMoreItemType.MemoryManage. Taps go through debouncedClick.
        items.map { ChatMoreItem(it, showUnread && it == ChatMoreItemType.MemoryManage) { onItemClick(it) } }.forEach { item ->
            Column(
                modifier = Modifier.debouncedClick { item.clickAction() },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box {
                    Image(
                        painter = painterResource(item.type.iconRes),
                        contentDescription = item.type.name,
                        modifier = Modifier.size(56.dp)
                    )
                    if (item.unreadFlag) {
                        // The 8 dp dot is aligned to the top-right corner of the Box, so it
                        // overlaps the 56 dp icon.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(8.dp)
                                .background(Color(0xFFFF4949), CircleShape)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The same name serves as the visible label and as the icon's content description.
                Text(
                    text = item.type.name,
                    style = TextStyle(color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
                )
            }
        }
    }
}
