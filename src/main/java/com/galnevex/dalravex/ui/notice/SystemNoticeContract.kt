package com.galnevex.dalravex.ui.notice

import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState

// 系统通知页的状态：loading 为 true 表示已进入会话
data class ViewState(val loading: Boolean = false) : UiState

// 本页没有意图
sealed interface ViewIntent : UiIntent
