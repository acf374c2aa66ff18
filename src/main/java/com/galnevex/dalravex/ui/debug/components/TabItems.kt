/*
 * Renders one row of a log list by index. Copyable entries get a clipboard wrapper around
 * ClipboardTextContent, and the rest get plain colored text, all in the shared style.
 */
package com.galnevex.dalravex.ui.debug.components

import debug.PushManager2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * 渲染日志列表中的条目。
 *
 * @param items 日志列表
 * @param style 调试面板文字样式，由上层统一传入
 */
class TabItems(
    private val items: List<PushManager2>,
    private val style: TextStyle
) {

    /**
     * 渲染单个日志项：可复制的条目带复制功能展示，其余按普通文本展示。
     */
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, otherwise this access throws.
        val item = items[index]
        val isFirst = index == 0
        val isLast = index == items.size - 1
        // The first and last rows get 5dp on their outer edges and every inner edge gets 2.5dp, so
        // two neighbours sum to a 5dp gap. A one-item list gets 5dp on both sides.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = if (isFirst) 5.dp else 2.5.dp,
                    bottom = if (isLast) 5.dp else 2.5.dp
                ),
            contentAlignment = Alignment.TopStart
        ) {
            if (item.isCopyable())
                showTextWithClipboard(item.copyText()) {
                    // this is the content lambda's receiver scope, which ClipboardTextContent
                    // needs for its weight.
                    ClipboardTextContent(item, style).Content(this)
                }
            else Text(
                text = item.displayText(),
                style = style.copy(color = item.textColor())
            )
        }
    }
}
