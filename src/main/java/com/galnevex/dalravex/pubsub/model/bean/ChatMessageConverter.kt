/*
 * Converts chat messages and sessions between the in-memory model and the database entities, and
 * derives a message's display type and local status. Going into the database, toEntity builds a
 * fresh record; toUpdatedEntity reuses the stored row's primary key so the write replaces that
 * row; mergeInto also keeps the stored content when the incoming content is empty. Going back out,
 * null ids become 0 and the integer status columns are turned back into status values. For
 * sessions, updating keeps the stored lastSyncedMsgId, and reading back rebuilds only a summary
 * latest message.
 */
package com.galnevex.dalravex.pubsub.model.bean

import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import com.galnevex.dalravex.data.db.entity.ChatSessionEntity

/**
 * 将 [ChatMessage] 映射为 **ChatMessageContentType** 类型
 */
fun ChatMessage.toContentType(): ChatMessageContentType {
    // direct is checked first, so a message with direct 0 is MINE_MSG even when its msgType is 3
    // and its msgSubtype is 4.
    return if (direct == 0) {
        ChatMessageContentType.MINE_MSG
    } else {
        // Only received messages with type 3 and subtype 4 count as system messages; every other
        // received combination, for example type 3 with subtype 1, falls through to AI_MSG.
        if (msgType == 3 && msgSubtype == 4) {
            ChatMessageContentType.SYSTEM_MSG
        } else {
            ChatMessageContentType.AI_MSG
        }
    }
}

// 将 [ChatMessage] 映射为本地状态
fun ChatMessage.toLocalStatus(checkChunk: Boolean = false): MessageLocalStatus {
    // msgType 为 3 且 msgSubtype 为 1 时，直接为已收到
    if (msgType == 3 && msgSubtype == 1) {
        // This early return ignores both status and checkChunk.
        return MessageLocalStatus.DELIVERED
    }
    return when (status) {
        MessageStatus.SUCCESS -> {
            // Example: with checkChunk true, an existing chunk and content "hi", the result is
            // READ. If checkChunk is false, there is no chunk, or the content is blank, a SUCCESS
            // message maps to PENDING.
            val hideUnReadTag = checkChunk && isExistMessageChunk && content.isNotBlank()
            if (hideUnReadTag) MessageLocalStatus.READ else MessageLocalStatus.PENDING
        }

        // Any status other than SUCCESS or PROCESSING, including unrecognised ones, maps to SENT.
        MessageStatus.PROCESSING -> MessageLocalStatus.DELIVERED
        else -> MessageLocalStatus.SENT
    }
}

/**
 * [ChatMessage] 转 [ChatMessageEntity]
 */
fun ChatMessage.toEntity(loginUid: Long): ChatMessageEntity {
    // loginUid comes from the caller, not from the message.
    return ChatMessageEntity(
        loginUid = loginUid,
        requestId = requestId,
        msgId = msgId,
        localMsgId = localMsgId,
        userId = userId,
        characterId = characterId,
        sessionId = sessionId,
        content = content,
        sendTime = sendTime,
        isRead = isRead,
        upvote = upvote,
        respond = respond,
        msgType = msgType,
        msgSubtype = msgSubtype,
        direct = direct,
        senderType = senderType,
        relationId = relationId,
        status = status.code,
        localStatus = localStatus.code,
        isStreaming = isStreaming,
        showAiUpvote = showAiUpvote
    )
}

/**
 * [ChatMessageEntity] 转 [ChatMessage]
 */
fun ChatMessageEntity.toChatMessage() = ChatMessage(
    requestId = requestId ?: 0L, msgId = msgId ?: 0L, localMsgId = localMsgId ?: 0L, userId = userId,
    characterId = characterId, sessionId = sessionId, content = content, sendTime = sendTime, isRead = isRead,
    upvote = upvote, respond = respond, msgType = msgType, msgSubtype = msgSubtype, direct = direct,
    senderType = senderType, relationId = relationId, status = MessageStatus.toStatus(status), isStreaming = isStreaming,
    localStatus = MessageLocalStatus.resolve(localStatus), showAiUpvote = showAiUpvote
)

/**
 * 用 [ChatMessage] 覆盖库中已有的记录（沿用库中主键）
 */
fun ChatMessage.toUpdatedEntity(existing: ChatMessageEntity, loginUid: Long) = toEntity(loginUid).copy(id = existing.id)

/**
 * 合并库中已有记录：沿用主键；新消息内容为空时保留已落库的内容（如流式片段拼接的内容）
 */
fun ChatMessage.mergeInto(existing: ChatMessageEntity, loginUid: Long) =
    toUpdatedEntity(existing, loginUid).copy(content = content.ifEmpty { existing.content })

/**
 * [ChatSession] 转 [ChatSessionEntity]
 */
fun ChatSession.toEntity(loginUid: Long) = ChatSessionEntity(
    sessionId = sessionId, loginUid = loginUid, characterId = characterId, createTime = createTime,
    unreadCount = unreadCount, sessionType = sessionType, latestMessageId = latestMessage?.msgId,
    latestMessageContent = latestMessage?.content, latestMessageSendTime = latestMessage?.sendTime,
    latestMessageType = latestMessage?.msgType, latestMessageSubtype = latestMessage?.msgSubtype
)

/**
 * 用 [ChatSession] 更新库中已有会话，保留本地消息同步点
 */
fun ChatSession.toUpdatedEntity(existing: ChatSessionEntity) =
    toEntity(existing.loginUid).copy(lastSyncedMsgId = existing.lastSyncedMsgId)

/**
 * [ChatSessionEntity] 转 [ChatSession]（最新消息只带列表摘要字段）
 */
fun ChatSessionEntity.toChatSession() = ChatSession(
    sessionId = sessionId, characterId = characterId, createTime = createTime, unreadCount = unreadCount,
    sessionType = sessionType,
    latestMessage = latestMessageContent?.let {
        // A latest message exists only when the stored content is non-null. Its userId is filled
        // from loginUid, and missing id, time, type and subtype become 0, 0, 1 and 0. Every other
        // field takes the ChatMessage defaults.
        ChatMessage(
            msgId = latestMessageId ?: 0L, userId = loginUid, characterId = characterId, sessionId = sessionId,
            content = it, sendTime = latestMessageSendTime ?: 0L, msgType = latestMessageType ?: 1,
            msgSubtype = latestMessageSubtype ?: 0
        )
    }
)
