package com.galnevex.dalravex.pubsub.model.bean

import com.galnevex.dalravex.data.db.entity.ChatMessageEntity

/**
 * 将 [ChatMessage] 映射为 **ChatMessageContentType** 类型
 */
fun ChatMessage.toContentType(): ChatMessageContentType {
    // Only direct == 0 counts as the user's own message; every other direct value is AI, unless
    // msgType 3 with subtype 4 marks a system message.
    return if (direct == 0) {
        ChatMessageContentType.MINE_MSG
    } else {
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
        // Checked before status, so msgType 3 subtype 1 is DELIVERED whatever its status.
        return MessageLocalStatus.DELIVERED
    }
    return when (status) {
        MessageStatus.success -> {
            // With the default checkChunk = false, a successful message is always PENDING; READ
            // also needs a chunk and non-blank content.
            val hideUnReadTag = checkChunk && isExistMessageChunk() && content.isNotBlank()
            if (hideUnReadTag) MessageLocalStatus.READ else MessageLocalStatus.PENDING
        }

        MessageStatus.processing -> MessageLocalStatus.DELIVERED
        else -> MessageLocalStatus.SENT
    }
}

/**
 * [ChatMessage] 转 [ChatMessageEntity]
 */
fun ChatMessage.toEntity(createTime: Long): ChatMessageEntity {
    // createdAt comes from the caller, not from the message.
    return ChatMessageEntity(
        createdAt = createTime,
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
        status = status,
        localStatus = localStatus,
        isStreaming = isStreaming,
        showAiUpvote = showAiUpvote
    )
}
