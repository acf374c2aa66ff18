/*
 * Shows the share screen for the character id held in MineState.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.compose.runtime.Composable
import com.galnevex.dalravex.ui.share.ShareScreen

/**
 * 分享面板内容
 */
@Composable
fun ShareContent(
    state: MineState,
    onAction: (MineAction) -> Unit
) {
    // Dismissing sends Share(false) back through onAction.
    ShareScreen(
        characterId = state.shareCharacterId,
        onDismiss = { onAction(MineAction.Share(false)) }
    )
}
