package com.galnevex.dalravex.ui.setting

import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.data.model.LocalSettingItem

/**
 * 描述：设置页面的State（UI状态）
 */
data class SettingState(
    val loading: Boolean = false,
    val settings: List<LocalSettingItem> = emptyList(),
) : UiState
