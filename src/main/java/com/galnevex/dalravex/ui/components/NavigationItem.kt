package com.galnevex.dalravex.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * 导航项
 */
sealed class NavigationItem {
    /** 纯文字项 */
    data class NavigationTextItem(
        val title: String,
        val titleSize: TextUnit = 14.sp,
        val subTitle: String? = null,
        val description: String? = null,
        val fixHeight: Dp? = null,
        val onClick: () -> Unit,
    ) : NavigationItem()

    /** 开关项 */
    data class NavigationSwitchItem(
        val title: String,
        val titleSize: TextUnit = 14.sp,
        val subTitle: String? = null,
        val checked: Boolean,
        val fixHeight: Dp? = null,
        val onCheckedChange: (Boolean) -> Unit,
    ) : NavigationItem()

    /** 自定义 UI 项 */
    data class NavigationCustomItem(
        val content: @Composable () -> Unit,
        val description: String? = null,
        val fixHeight: Dp?,
        val onClick: () -> Unit,
    ) : NavigationItem()
}
