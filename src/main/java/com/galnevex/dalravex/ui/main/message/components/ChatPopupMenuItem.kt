package com.galnevex.dalravex.ui.main.message.components

/**
 * 聊天气泡长按菜单项；dismissOnClick 为 false 时由调用方自己关闭菜单
 */
data class ChatPopupMenuItem(
    val text: String,
    val icon: Int? = null,
    val onClick: () -> Unit,
    val dismissOnClick: Boolean = true,
)
