/*
 * Renders the chat settings side drawer as a dismissible sheet whose width is set by the caller,
 * and fills it with fields read from ChatState each time the sheet content composes. Each user
 * action in ChatSettingDrawer goes to one of three places: the drawerSetter callback,
 * NavController for the identity screen, or the events sink as a ChatIntent. The class keeps no
 * state of its own. Closing actions call drawerSetter with (false, true), and the share action
 * also passes a callback that runs onDismissed.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.width
import androidx.compose.material3.DismissibleDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.navigation.NavController
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.galnevex.dalravex.ui.main.message.components.ChatSettingDrawer
import app.deeplink.Route
import app.deeplink.navigateTo
import app.chat.config.AppColors

/**
 * Called like a composable function through invoke(). All inputs are fixed at construction, so the
 * drawer shows new ChatState values only when an instance built with that state is invoked.
 */
internal class ChatScreenDrawerSheet(
    private val width: Dp,
    private val chatState: ChatState,
    private val drawerSetter: (Boolean, Boolean, (() -> Unit)?) -> Unit,
    private val navController: NavController,
    private val events: (ChatIntent) -> Unit,
    private val onDismissed: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        DismissibleDrawerSheet(
            modifier = Modifier.width(width),
            drawerContainerColor = AppColors.drawerBackground(),
            windowInsets = WindowInsets(0, 0, 0, 0) // 消除默认状态栏占位
        ) {
            // These values are read straight from chatState while the sheet content composes, so
            // the drawer shows whatever the passed state held at that moment.
            val userName = chatState.userName
            val userGender = chatState.userGender
            val identityDesc = chatState.userIdentityDesc
            val llmName = chatState.llmModelName
            val fullScreenChat = chatState.fullScreenChat
            val showInteractionSwitch = chatState.showInteractionSwitch
            val interactionEnabled = chatState.interactionEnabled
            val isTeenModeEnabled = chatState.isYouthModeEnabled

            // Passes null as the third argument, so nothing is handed to drawerSetter to run after
            // closing.
            val onDismiss = { dismissDrawer(drawerSetter) }
            // Opens the identity setting route for chatState.identifyId without emitting any
            // ChatIntent.
            val onOpenIdentitySetting = {
                navigateToChat(navController, chatState)
            }
            val onOpenLLMModelSetting = { emitOpenSettings(events) }
            val onSetFullScreenChat = { fullScreen: Boolean ->
                emitSetFullScreen(events, fullScreen)
            }
            val onSetInteractionEnabled = { enabled: Boolean ->
                emitSetInteractionEnabled(events, enabled)
            }

            // Wired to onShareClick below. It closes the drawer and hands onDismissed to
            // drawerSetter as the follow-up callback instead of calling it directly.
            fun onNewChat() = dismissDrawerThen(drawerSetter, onDismissed)

            // Wired to onNewChatClick below. It emits TryCreateNewChat and does not close the
            // drawer.
            fun onClearChatHistory() = emitClearHistory(events)

            ChatSettingDrawer(
                userName = userName,
                userGender = userGender,
                roleName = identityDesc,
                llmModelName = llmName,
                isFullScreenChat = fullScreenChat,
                showInteractionSetting = showInteractionSwitch,
                isInteractionChecked = interactionEnabled,
                isYouthMode = isTeenModeEnabled,
                onClose = onDismiss,
                onRoleClick = onOpenIdentitySetting,
                onLLMModelClick = onOpenLLMModelSetting,
                onFullScreenChatChanged = onSetFullScreenChat,
                onInteractionChanged = onSetInteractionEnabled,
                onShareClick = ::onNewChat,
                onNewChatClick = ::onClearChatHistory
            )
        }
    }

    private fun dismissDrawer(drawerSetter: (Boolean, Boolean, (() -> Unit)?) -> Unit) {
        drawerSetter(false, true, null)
    }

    /**
     * Takes the same first two arguments as dismissDrawer, but the third is a lambda wrapping
     * onDismissed, so whether and when onDismissed runs is up to drawerSetter.
     */
    private fun dismissDrawerThen(drawerSetter: (Boolean, Boolean, (() -> Unit)?) -> Unit, onDismissed: () -> Unit) = drawerSetter(
        false,
        true
    ) { onDismissed() }

    private fun emitClearHistory(events: (ChatIntent) -> Unit) = events(ChatIntent.TryCreateNewChat)

    /**
     * Navigates with the navigateTo extension to Route.IdentitySetting, keyed by the current
     * identifyId.
     */
    private fun navigateToChat(
        navController: NavController,
        chatState: ChatState
    ) =
        navController.navigateTo(Route.IdentitySetting(chatState.identifyId))

    private fun emitOpenSettings(events: (ChatIntent) -> Unit) = events(ChatIntent.OpenLLMModelScreen)

    private fun emitSetFullScreen(events: (ChatIntent) -> Unit, fullScreen: Boolean) =
        events(ChatIntent.FullScreenChat(fullScreen))

    private fun emitSetInteractionEnabled(
        events: (ChatIntent) -> Unit,
        enabled: Boolean
    ) = events(ChatIntent.InteractionEnabled(enabled))
}
