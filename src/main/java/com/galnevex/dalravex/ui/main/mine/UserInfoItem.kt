package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * 用户信息项
 */
@Composable
fun LazyItemScope.UserInfoItem(
    state: MineState,
    onVisitorModeExit: () -> Unit,
    onEditClick: () -> Unit,
    onSettingsClick: () -> Unit,
    isVisitorMode: Boolean
) {
    // The background image reuses the avatar URL. It is null until userInfo is loaded, so this
    // section must accept a missing image.
    val backgroundUrl: String? = state.userInfo?.avatar
    UserInfoWithBackgroundSection(
        backgroundUrl = backgroundUrl,
        userInfo = state.userInfo,
        onVisitorModeExit = onVisitorModeExit,
        isTeenagerMode = state.youthModeEnabled,
        onEditClick = onEditClick,
        onSettingsClick = onSettingsClick,
        isVisitorMode = isVisitorMode
    )
}
