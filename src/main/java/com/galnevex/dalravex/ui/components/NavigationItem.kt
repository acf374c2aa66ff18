package com.galnevex.dalravex.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * 导航项
 */
sealed class NavigationEntry {
    /** 纯文字项 */
    data class NavigationItem(
        val title: String,
        val titleSize: TextUnit = 14.sp,
        val subTitle: String? = null,
        val description: String? = null,
        val fixHeight: Dp? = null,
        val onClick: () -> Unit,
    ) : NavigationEntry()

    /** 开关项 */
    data class SwitchItem(
        val title: String,
        val titleSize: TextUnit = 14.sp,
        val subTitle: String? = null,
        val checked: Boolean,
        val fixHeight: Dp? = null,
        val onCheckedChange: (Boolean) -> Unit,
    ) : NavigationEntry()

    /** 自定义 UI 项 */
    data class NavigationCustomItem(
        val content: @Composable () -> Unit,
        val description: String?,
        val fixHeight: Dp?,
        val onClick: () -> Unit,
    ) : NavigationEntry()
}
