package com.galnevex.dalravex.ui.components

/**
 * 底部抽屉菜单项
 */
data class SheetMenuItem(
    val title: String,
    val action: () -> Unit,
)
