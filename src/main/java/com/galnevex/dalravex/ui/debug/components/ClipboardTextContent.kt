/*
 * Draws a log item's display text in the item's own text color over the base style, as the text
 * part of a copyable entry.
 */
package com.galnevex.dalravex.ui.debug.components

import debug.PushManager2

import androidx.compose.foundation.layout.Z_2
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * 渲染可复制条目中的文字部分。
 *
 * @param item 日志项，提供文本与颜色
 * @param style 基础文字样式
 */
class ClipboardTextContent(
    private val item: PushManager2,
    private val style: TextStyle
) {

    @Composable
    fun Content(scope: Z_2) {
        // Weight 1f comes from the passed scope and lets the text take the space left in it.
        Text(
            text = item.displayText(),
            modifier = with(scope) { Modifier.weight(1f) },
            style = style.copy(color = item.textColor())
        )
    }
}
