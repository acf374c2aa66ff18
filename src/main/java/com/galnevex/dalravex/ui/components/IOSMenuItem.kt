/*
 * Describes one menu row: its label, its text colour and its click action.
 */
package com.galnevex.dalravex.ui.components

import androidx.compose.ui.graphics.Color

data class IOSMenuItem(
    val text: String,
    val textColor: Color = Color(0xFF333333), // 文字颜色，默认深灰色
    val onClick: () -> Unit
)
