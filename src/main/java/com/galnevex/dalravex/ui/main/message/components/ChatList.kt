/*
 * Renders a chat conversation from ChatState as a LazyColumn with these items in order: an
 * optional item that triggers loading older messages, one row per message chosen by its content
 * type, an optional waiting placeholder, and a bottom anchor. Taps on rows and their buttons
 * become ChatIntent events through onEvent, except copy, which writes straight to the clipboard.
 * markdownText parses each message body in an effect, so a row first shows the raw text and
 * switches to the styled text once parsing finishes.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import app.chat.config.AppColors
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageContentType
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.pubsub.model.bean.toContentType
import com.galnevex.dalravex.utils.copyToClipboard
import com.galnevex.dalravex.utils.parseMarkdownText

/**
 * 聊天消息列表。顶部有更早消息时放一个加载项，出现即请求上一页；末尾 1dp 的占位项是“滚到底”的目标。
 * AI 发送中（输入禁用）且最后一条是自己的消息时，末尾显示等待回复的占位。
 *
 * @param onRetry 点击消息区域的回调
 * @param scrollIndex 顶部标题栏高度（px），列表内容从其下方开始
 */
@Composable
fun ChatList(
    state: ChatState,
    listState: LazyListState,
    onEvent: (ChatIntent) -> Unit,
    interactionSource: MutableInteractionSource,
    onRetry: () -> Unit,
    scrollIndex: Int,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // scrollIndex is in pixels and is converted with the current density; for example, 150 px at
    // density 3 gives 50 dp of top padding.
    val topPadding = with(LocalDensity.current) { scrollIndex.toDp() }
    val messages = state.chatMessages
    // lastMine and lastAi are found once per composition and compared by identity below, so only
    // those exact message objects get the edit or retry controls.
    val lastMine = messages.lastOrNull { it.toContentType() == ChatMessageContentType.MINE_MSG }
    val lastAi = messages.lastOrNull { it.toContentType() == ChatMessageContentType.AI_MSG }
    // True only while input is disabled and the newest message is the user's own; if an AI message
    // is last or the list is empty, the result is false.
    val waitingReply = state.chatInputDisabled && messages.lastOrNull()?.toContentType() == ChatMessageContentType.MINE_MSG
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .clickable(interactionSource = interactionSource, indication = null) { onRetry() },
        state = listState,
        contentPadding = PaddingValues(top = topPadding, bottom = 16.dp)
    ) {
        if (state.chatMessagesHasMore) {
            // The Unit-keyed effect runs each time the lazy list composes this item, which happens
            // as it comes into or near view. Scrolling to the top therefore requests the previous
            // page, and scrolling away and back requests it again. The 24 dp box gives the item a
            // size.
            item(key = "load_previous") {
                LaunchedEffect(Unit) { onEvent(ChatIntent.LoadPreviousMsg) }
                Box(Modifier.fillMaxWidth().height(24.dp))
            }
        }
        // The key joins both ids; for example, local id 12 and server id 345 give "12_345". If
        // either id changes, the row is treated as a new item, and LazyColumn throws on duplicate
        // keys.
        itemsIndexed(messages, key = { _, m -> "${m.localMsgId}_${m.msgId}" }) { _, message ->
            val itemModifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
            // System rows show the raw content, while the user's and the AI's rows show the parsed
            // markdown text.
            when (message.toContentType()) {
                ChatMessageContentType.SYSTEM_MSG -> RuleItem(content = message.content, modifier = itemModifier)
                ChatMessageContentType.MINE_MSG -> {
                    val text by markdownText(message.content)
                    // Edit is offered only on the newest own message while input is enabled; retry
                    // resends that message's localMsgId together with its content.
                    MineItem(
                        modifier = itemModifier,
                        message = text,
                        showLoading = message.localStatus == MessageLocalStatus.PENDING,
                        showRequestError = message.localStatus == MessageLocalStatus.DELIVERED,
                        showEditBtn = message === lastMine && !state.chatInputDisabled,
                        onRetry = { onEvent(ChatIntent.RetrySendMsg(message.localMsgId, message.content)) },
                        onEdit = { onEvent(ChatIntent.EditMsg(message.msgId, message.content)) },
                        onCopy = { copyToClipboard(context, message.content) }
                    )
                }
                ChatMessageContentType.AI_MSG -> {
                    val text by markdownText(message.content)
                    // isLast gates retry, edit and the inspiration replies together, so all three
                    // appear only on the newest AI message while input is enabled; a null
                    // inspirationReplies list counts as empty.
                    val isLast = message === lastAi && !state.chatInputDisabled
                    val replies = if (isLast) state.inspirationReplies.orEmpty() else emptyList()
                    // If relationId is missing, the refresh intent sends 0 in its place.
                    AiItem(
                        modifier = itemModifier,
                        message = text,
                        liked = message.upvote,
                        disliked = message.respond,
                        inspirationList = replies.map { AnnotatedString(it) },
                        showInspiration = replies.isNotEmpty(),
                        showLoading = message.localStatus == MessageLocalStatus.PENDING,
                        showRequestError = message.localStatus == MessageLocalStatus.DELIVERED,
                        canRetry = isLast,
                        canEdit = isLast,
                        onRetry = {
                            onEvent(ChatIntent.RefreshAiMessage(requestId = message.requestId, msgId = message.msgId, relationId = message.relationId ?: 0L))
                        },
                        onEdit = { onEvent(ChatIntent.EditMsg(message.msgId, message.content)) },
                        onCopy = { copyToClipboard(context, message.content) },
                        onUpvoteChange = { onEvent(ChatIntent.LikeMessage(message.msgId, it)) },
                        onRespondChange = { onEvent(ChatIntent.DislikeMessage(message.msgId, it)) },
                        onInspirationClick = { onEvent(ChatIntent.ApplyInspiration(it, false)) }
                    )
                }
            }
        }
        // Placed after the messages, so the waiting placeholder sits below the user's last
        // message.
        if (waitingReply) {
            item(key = "fetching") { FetchingItem(modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), aiFirst = true) }
        }
        // This item is always last; its index is the message count plus one for each extra item
        // shown, so 10 messages with both the loader and the placeholder put it at index 12.
        item(key = "bottom", content = ChatListLambdas.spacer)
    }
}

// 消息正文按 markdown 着色，解析完成前先显示原文
@Composable
private fun markdownText(content: String) = produceState(AnnotatedString(content), content) {
    // produceState is keyed on content, so parsing restarts whenever the text changes. The same
    // quote colour is passed for both quotes and parentheses.
    value = content.parseMarkdownText(
        // parseMarkdownText rebuilds each Color from its packed value
        boldColor = AppColors.markdownBold.value.toLong(),
        quoteColor = AppColors.markdownQuote.value.toLong(),
        parenColor = AppColors.markdownQuote.value.toLong()
    )
}
