/*
 * Loads one page of a session's messages. An empty list fetches the first page and scrolls to the
 * bottom. Otherwise it fetches messages older than the first loaded one.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import com.galnevex.dalravex.utils.log.LogModule

internal suspend fun ChatViewModel.loadMessagesPage(sessionId: String) {
    // This holds the first message object, not an id; its msgId and localMsgId anchor the
    // older-page query.
    val firstLocalId = state.value.chatMessages.firstOrNull()
    if (firstLocalId == null) {
        messageRepository.getPagingMessages(sessionId).let { (hasMore, messages) ->
            updateState {
                copy(
                    chatMessagesHasMore = hasMore,
                    chatMessages = messages,
                )
            }
            LogModule.MessageCenter.info("更新消息列表(${messages.size})")
            // Scrolling happens only on the first load; loading older pages leaves the scroll
            // position alone.
            scrollChatListToBottom()
        }
    } else {
        messageRepository.loadMessagesBefore(
            sessionId,
            firstLocalId.msgId,
            firstLocalId.localMsgId,
        ).let { (hasMore, messages) ->
            updateState {
                // The repository result replaces chatMessages outright; nothing is merged here.
                copy(
                    chatMessagesHasMore = hasMore,
                    chatMessages = messages,
                )
            }
            LogModule.MessageCenter.info("更新消息列表(${messages.size})")
        }
    }
}
