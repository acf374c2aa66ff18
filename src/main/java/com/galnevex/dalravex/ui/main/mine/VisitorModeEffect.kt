/*
 * Dispatches the mine screen's startup actions: own-profile loads, or the visited user's character
 * list.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/**
 * 访客模式处理效果
 */
@Composable
fun VisitorModeEffect(shouldLoad: Boolean, is_visitor_mode: Boolean, targetUserId: Long, onAction: (MineAction) -> Unit) {
    // Restarts only when visitor mode or target id change; a change to shouldLoad alone does not
    // rerun it.
    LaunchedEffect(is_visitor_mode, targetUserId) {
        // 仅在需要加载时执行
        if (shouldLoad) {
            // 先设置访客模式状态
            onAction(MineAction.SetVisitorMode(is_visitor_mode))

            // targetUserId is only used in the visitor branch.
            if (!is_visitor_mode) {
                // 本人模式，加载用户数据
                onAction(MineAction.LoadConfig)
                onAction(MineAction.LoadUserInfo)
                onAction(MineAction.LoadCharacterList)
            } else {
                // 访客模式，加载目标用户的智能体列表
                onAction(MineAction.LoadVisitorCharacterList(targetUserId))
            }
        }
    }
}
