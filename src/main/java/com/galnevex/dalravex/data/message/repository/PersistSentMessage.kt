/*
 * Stores the result of a send. It marks the local row sent with its relationId, keyed by
 * localMsgId, then upserts the message with streaming cleared and the given sendType. Each write
 * hits the local data source and then the session's in-memory source, if any.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.updateLocalMsgByRspStatus
import com.galnevex.dalravex.data.message.util.upsertMsg
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus

/**
 * 仓储职责：持久化发送结果。
 *
 * 同步本地与内存：
 * - 更新本地消息状态
 * - 插入/更新最终消息
 */
internal suspend fun persistSentMessage(
    repository: MessageRepositoryImpl,
    sessionId: String,
    localMsgId: Long,
    message: ChatMessage,
    sendType: Int,
) {
    repository.localDataSource.updateRspStatusByLocalMsgId(sessionId, localMsgId, message.relationId ?: 0L, MessageLocalStatus.sent)
    repository.getSessionMessageSource(sessionId)
        ?.updateLocalMsgByRspStatus(sessionId, localMsgId, message.relationId ?: 0L, MessageLocalStatus.sent)
    // The caller supplies sendType here, whereas the stream success path derives it from the
    // message's own status.
    val finalMessage = message.copy(isStreaming = false, sendType = sendType)
    repository.localDataSource.upsertMessage(finalMessage)
    repository.getSessionMessageSource(sessionId)?.upsertMsg(sessionId, finalMessage)
}
