/*
 * Sets a boolean Compose state, and readers of that state recompose when the value changes.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.runtime.MutableState

// 打开或关闭消息菜单等开关状态
internal fun updateMenuOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}
