/*
 * Persists a successful streamed reply. It first marks the local row sent and attaches relationId
 * by localMsgId. It then upserts the final message and tells the streaming proxy that the stream
 * for its msgId is complete. Each write goes to the local data source and then, if present, to the
 * session's in-memory source.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.updateLocalMsgByRspStatus
import com.galnevex.dalravex.data.message.util.upsertMsg
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.pubsub.model.bean.toLocalStatus

/**
 * 仓储职责：流式成功持久化。
 *
 * 最终落库与内存刷新。
 */
internal suspend fun handleStreamSuccess(
    repository: MessageRepositoryImpl,
    sessionId: String,
    localMsgId: Long,
    finalMessage: ChatMessage,
) {
    // A null relationId is stored as 0.
    repository.localDataSource.updateRspStatusByLocalMsgId(sessionId, localMsgId, finalMessage.relationId ?: 0L, MessageLocalStatus.sent)
    repository.getSessionMessageSource(sessionId)
        ?.updateLocalMsgByRspStatus(sessionId, localMsgId, finalMessage.relationId ?: 0L, MessageLocalStatus.sent)
    val nextState = finalMessage.toLocalStatus()
    // When the reply maps to pending status, its content is cleared before storage; any other
    // status keeps the content.
    val stateAdjusted = if (nextState == MessageLocalStatus.pending) {
        finalMessage.copy(content = "")
    } else {
        finalMessage
    }
    val enqueueStreamSync = stateAdjusted.copy(isStreaming = false, sendType = nextState)
    repository.localDataSource.upsertMessage(enqueueStreamSync)
    repository.getSessionMessageSource(sessionId)?.upsertMsg(sessionId, enqueueStreamSync)
    repository.getStreamingMessageProxy().markStreamCompleted(sessionId, finalMessage.msgId)
}
