package com.galnevex.dalravex.ui.share

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable函数的辅助类
 */
object ShareHelperComposables {
    
    /**
     * 分享按钮标签的Lambda函数
     */
    val shareLabelLambda: @Composable() RowScope.() -> Unit = {
        Text("分享")
    }
}
