package com.galnevex.dalravex.ui.main.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * 用户信息项
 */
@Composable
fun LazyItemScope.UserInfoItem(
    state: MineState,
    onEditClick: () -> Unit,
    onBalanceClick: () -> Unit,
    isVisitorMode: Boolean
) {
    // The background image reuses the avatar URL. It is null until userInfo is loaded, so this
    // section must accept a missing image.
    val backgroundUrl: String? = state.userInfo?.avatar
    // Visitors get no edit icon, and neither visitors nor youth mode get the balance card.
    MineBackgroundHeaderWithFloatingContent(
        backgroundUrl = backgroundUrl,
        userInfo = state.userInfo,
        onEditClick = onEditClick,
        isYouthModeEnabled = state.isYouthModeEnabled,
        onRechargeClick = {},
        onBalanceClick = onBalanceClick,
        isVisitorMode = isVisitorMode
    )
}
