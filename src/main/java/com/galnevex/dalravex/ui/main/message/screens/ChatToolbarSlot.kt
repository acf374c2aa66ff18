/*
 * Places the chat toolbar below the status bar and writes the measured height of its content into
 * the caller's MutableIntState on every global layout pass, where the caller can read it. Toolbar
 * events are mapped to chat intents, tapping the role card navigates to Route.RoleInfoCard, and
 * the settings button calls onOptions(true, true, null).
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.navigation.NavController
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.galnevex.dalravex.ui.main.message.components.ChatToolbar
import app.deeplink.Route
import app.deeplink.navigateTo

@Composable
internal fun ChatToolbarSlot(
    state: MutableIntState,
    chatState: ChatState,
    onBack: () -> Unit,
    onIntent: (ChatIntent) -> Unit,
    navController: NavController,
    onOptions: (Boolean, Boolean, (() -> Unit)?) -> Unit
) {
    Box(
        Modifier
            .windowInsetsPadding(WindowInsets.statusBars)
            .onGloballyPositioned { coordinates ->
                state.intValue = coordinates.size.height
            }
    ) {
        ChatToolbar(
            state = chatState,
            onBackClick = onBack,
            onFavorabilityNameAnimEnd = {
                onIntent(ChatIntent.OnFavorabilityNameAnimEnd)
            },
            onFavorabilityUpgradeAnimFinished = {
                onIntent(ChatIntent.HideFavorabilityUpgradeAnim)
            },
            onShowRoleInfoCardClick = {
                navigateTo(
                    navController,
                    Route.RoleInfoCard(
                        characterId = chatState.characterId,
                        characterUrl = chatState.bgUrl,
                        showStartChat = false,
                        dominantColor = chatState.dominantColor.value
                    )
                )
            },
            onShowFavorabilityClick = {
                onIntent(ChatIntent.ShowFavorabilityDialog)
            },
            onSettingClick = {
                onOptions(true, true, null)
            },
            youthMode = chatState.isYouthModeEnabled
        )
    }
}
