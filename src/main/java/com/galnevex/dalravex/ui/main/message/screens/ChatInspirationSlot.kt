/*
 * Fills the area under the input bar with one of three contents chosen from ChatState: the
 * inspiration list, the more menu or a plain background. Its height comes from heightState, which
 * is read during composition, so the area resizes whenever that state changes. Inspiration edits,
 * selections and retries become ChatIntents sent through onEvent. More-menu clicks go straight to
 * onMoreItemClick.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.chat.intent.ChatIntent
import app.chat.intent.ChatMoreMenuId
import app.chat.intent.ChatState
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageContentType
import com.galnevex.dalravex.pubsub.model.bean.toContentType
import com.galnevex.dalravex.ui.main.message.components.ChatInspiration
import com.galnevex.dalravex.ui.main.message.components.ChatMore

/**
 * 底部灵感/更多菜单区域。
 *
 * 包含 “默认空白 / 灵感 / 更多功能” 三种态。
 */
internal class ChatInspirationSlot(
    private val heightState: State<Dp>,
    private val state: ChatState,
    private val onEvent: (ChatIntent) -> Unit,
    private val onMoreItemClick: (ChatMoreMenuId) -> Unit
) {
    @Composable
    operator fun invoke() {
        val size = Modifier.fillMaxWidth().height(heightState.value)
        Box(modifier = size, contentAlignment = Alignment.TopStart) {
            // Branch order matters: if both inspirationSelected and moreSelected are true, the
            // inspiration panel is shown.
            when {
                state.inspirationSelected -> {
                    ChatInspiration(
                        inspirationList = state.inspirationList,
                        modifier = Modifier.fillMaxSize(),
                        backgroundColor = state.dominantColor,
                        isLoading = state.inspirationLoading,
                        hasError = state.inspirationLoadFailed,
                        onItemEditClicked = { editInspiration(onEvent, it) },
                        onItemSelected = { applyInspiration(onEvent, it) },
                        onRetryClicked = { onRetryInspiration(state, onEvent) },
                    )
                }

                state.moreSelected -> {
                    ChatMore(
                        items = state.moreMenus,
                        modifier = Modifier.fillMaxSize(),
                        backgroundColor = state.dominantColor,
                        showUnread = state.showMoreUnreadFlag,
                        onItemClick = onMoreItemClick
                    )
                }

                else -> {
                    // With no panel open, a Spacer still fills the full height, so the reserved
                    // space shows the same dominant color as the panels.
                    Spacer(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(state.dominantColor)
                    )
                }
            }
        }
    }

    private fun editInspiration(onEvent: (ChatIntent) -> Unit, content: String) {
        onEvent(ChatIntent.EditInspiration(content))
    }

    private fun applyInspiration(onEvent: (ChatIntent) -> Unit, content: String) {
        // Selecting an item sends ApplyInspiration with its second argument fixed to true, while
        // editing sends only the text.
        onEvent(ChatIntent.ApplyInspiration(content, true))
    }

    private fun onRetryInspiration(state: ChatState, onEvent: (ChatIntent) -> Unit) {
        // Retry asks for inspirations for the newest AI message, the same lookup the bottom bar
        // uses; if there is no AI message, nothing is requested.
        val latestAiMsg = state.chatMessages.lastOrNull {
            it.toContentType() == ChatMessageContentType.AI_MSG
        }
        latestAiMsg?.let {
            onEvent(ChatIntent.ReqInspiration(it.msgId))
        }
    }
}
