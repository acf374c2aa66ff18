/*
 * Builds the chat screen's bottom input bar as a callable slot. The constructor captures screen
 * state and callbacks, and invoke() lays out ChatBottomBar inside a padded Box. Each user action
 * on the bar goes through a small private helper. That helper either turns the action into a
 * ChatIntent passed to onEvent or calls one of the supplied callbacks. After every placement the
 * bar writes its laid-out height into the shared bottomBarWidth state, so code holding that state
 * sees the current size. Focus flows both ways: keyboardVisible and state.chatInputFocused decide
 * the padding, and focus changes go back out as ChatIntent.ChatInputFocused.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageContentType
import com.galnevex.dalravex.pubsub.model.bean.toContentType
import com.galnevex.dalravex.ui.main.message.components.ChatBottomBar
import com.galnevex.dalravex.utils.showToast

/**
 * 聊天页底部输入区。
 */
internal class ChatBottomBarSlot(
    private val keyboardVisible: Boolean,
    private val state: ChatState,
    private val bottomBarWidth: MutableIntState,
    private val onEvent: (ChatIntent) -> Unit,
    private val onSend: () -> Unit,
    private val requester: FocusRequester,
    private val keyboardShown: Boolean,
    private val onRetryClick: () -> Unit,
    private val context: android.content.Context
) {
    @Composable
    operator fun invoke() {
        // The bar counts as focused only when the keyboard is visible and the state also says the
        // input has focus; either one alone is not enough.
        val focused = keyboardVisible && state.chatInputFocused
        // Navigation-bar insets apply only when neither the inspiration nor the more panel is open
        // and the input is not focused. For example, with the keyboard up and the input focused,
        // applyNav is false and only 16dp of bottom padding is used.
        val applyNav = !state.inspirationSelected && !state.moreSelected && !focused
        // The no-op clickable has no indication, so the bar's empty area takes taps without a
        // ripple instead of passing them to content behind it; the remembered interaction source
        // keeps the same instance across recompositions.
        val shape = Modifier.fillMaxWidth()
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = {}
            )
            .then(
                if (!applyNav) {
                    Modifier.padding(bottom = 16.dp)
                } else {
                    // With the bottom panel closed and the keyboard down, the bar sits above the
                    // system navigation bar with 18dp of extra space.
                    Modifier
                        .padding(bottom = 18.dp)
                        .windowInsetsPadding(WindowInsets.navigationBars)
                }
            )
            .onGloballyPositioned { coordinates -> recordWidth(bottomBarWidth, coordinates) }

        Box(contentAlignment = Alignment.TopStart, modifier = shape) {
            ChatBottomBar(
                targetName = state.roleName,
                text = state.chatInputText,
                onTextChange = { onInputChanged(onEvent, it) },
                onInspirationClick = { onLastAiMessageAction(state, onEvent) },
                onMoreClick = { onDefaultAction(onEvent) },
                onSendClick = { onStartConversation(onSend, onEvent, state) },
                focusRequester = requester,
                autoFocus = keyboardShown,
                onFocusChange = { onToggleOption(onEvent, it) },
                disabled = state.chatInputDisabled,
                onDisabledClick = { onRetry(onRetryClick) },
                onInputClick = { showDeletedToast(state, context) },
                inspirationSelected = state.inspirationSelected,
                showNotice = state.showMoreUnreadFlag,
                maxLength = 300,
                isImeVisible = focused,
                isMinor = state.isYouthModeEnabled,
                isDeleted = state.characterDeleted,
            )
        }
    }

    /**
     * Runs from onGloballyPositioned, so it fires after each placement, and stores the bar's
     * measured height in pixels into the given state.
     */
    private fun recordWidth(state: MutableIntState, coordinates: LayoutCoordinates) {
        state.intValue = coordinates.size.height
    }

    private fun onStartConversation(onSend: () -> Unit, onEvent: (ChatIntent) -> Unit, state: ChatState) {
        // onSend runs before the SendMessage intent is dispatched. The intent's flag is true only
        // when the message list holds exactly two entries at the moment of the click.
        onSend()
        onEvent(ChatIntent.SendMessage(state.chatMessages.size == 2))
    }

    private fun onToggleOption(onEvent: (ChatIntent) -> Unit, option: Boolean) {
        onEvent(ChatIntent.ChatInputFocused(option))
    }

    private fun onRetry(onRetryClick: () -> Unit) {
        onRetryClick()
    }

    private fun showDeletedToast(state: ChatState, context: android.content.Context) {
        // Tapping the input shows a toast only when the character is deleted; otherwise the tap
        // does nothing here.
        if (state.characterDeleted) {
            showToast(context, "该角色已被删除，无法进行对话")
        }
    }

    private fun onInputChanged(onEvent: (ChatIntent) -> Unit, text: String) {
        onEvent(ChatIntent.ChatInputText(text))
    }

    private fun onLastAiMessageAction(state: ChatState, onEvent: (ChatIntent) -> Unit) {
        // 获取最新一条 AI 消息
        val latestAiMsg = state.chatMessages
            .lastOrNull { it.toContentType() == ChatMessageContentType.AI_MSG }
        // If there is no AI message yet, the inspiration click dispatches nothing.
        latestAiMsg?.let {
            onEvent(ChatIntent.SelectInspiration(it.msgId))
        }
    }

    private fun onDefaultAction(onEvent: (ChatIntent) -> Unit) {
        onEvent(ChatIntent.SelectMore)
    }
}
