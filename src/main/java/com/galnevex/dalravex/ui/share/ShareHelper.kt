/*
 * Compose entry points for ShareScreen. ShareButton keeps its own visibility flag and opens the
 * screen on tap, while ShareDialog leaves visibility to the caller. Both pass stateId on as
 * ShareScreen's characterId.
 */
package com.galnevex.dalravex.ui.share

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * 分享功能助手类
 * 提供便捷的方法来集成分享功能到其他页面
 */
object ShareHelper {
    
    /**
     * 创建分享按钮
     * @param stateId 状态ID
     * @param onShareClick 分享点击回调
     */
    @Composable
    fun ShareButton(
        stateId: Long = 0,
        onShareClick: () -> Unit = {}
    ) {
        // Held per ShareButton instance, and only ShareScreen's onDismiss sets it back to false.
        var showShareDialog by remember { mutableStateOf(false) }
        
        if (showShareDialog) {
            ShareScreen(
                characterId = stateId,
                onDismiss = { showShareDialog = false }
            )
        }
        
        // The flag is set before onShareClick runs, so the screen opens even when the callback
        // does nothing.
        Button(
            onClick = {
                showShareDialog = true
                onShareClick()
            }
        ) {
            Text("分享")
        }
    }
    
    /**
     * 创建分享对话框
     * @param isVisible 显示状态
     * @param stateId 状态ID
     * @param onDismiss 关闭回调
     */
    @Composable
    fun ShareDialog(
        isVisible: Boolean,
        stateId: Long = 0,
        onDismiss: () -> Unit
    ) {
        // Stays hidden until the caller sets isVisible, and the caller's onDismiss must clear it.
        if (isVisible) {
            ShareScreen(
                characterId = stateId,
                onDismiss = onDismiss
            )
        }
    }
}
