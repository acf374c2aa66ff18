/*
 * Wraps ChatList so the chat screen can place the message list as a slot, passing its state, list
 * state, event callback and retry callback through unchanged.
 */
package com.galnevex.dalravex.ui.main.message.screens

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.galnevex.dalravex.ui.main.message.components.ChatList

/**
 * 聊天列表区的薄包装。
 */
internal class ChatListSlot(
    private val state: ChatState,
    private val listState: LazyListState,
    private val onEvent: (ChatIntent) -> Unit,
    private val interactionSource: MutableInteractionSource,
    private val onRetry: () -> Unit,
    private val scrollOffset: MutableIntState
) {
    @Composable
    operator fun invoke() {
        // scrollOffset is read here during composition, so a change to it recomposes the list and
        // reaches ChatList as scrollIndex.
        ChatList(
            state = state,
            listState = listState,
            onEvent = onEvent,
            interactionSource = interactionSource,
            onRetry = onRetry,
            scrollIndex = scrollOffset.intValue
        )
    }
}
