/*
 * Persists a failed streamed reply. Each write goes first to the local data source and then to the
 * session's in-memory message source, if the session has one. The local-only path marks the
 * message delivered by localMsgId. The other path stores the given text under the session's msgId,
 * then finishes streaming for that id.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.updateLocalStatusByLocalMsgId
import com.galnevex.dalravex.data.message.util.updateMsgContentAndStatusById
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 仓储职责：流式失败持久化。
 *
 * 更新本地失败状态并刷新内存中的消息状态。
 */
internal suspend fun handleStreamFailure(
    repository: MessageRepositoryImpl,
    sessionId: String,
    pendingKey: String,
    localMsgId: Long,
    text: String,
    session: SendStreamMessage3,
    updateLocalOnly: Boolean,
) {
    // This path is keyed on localMsgId, so it needs no msgId and does not finish the stream.
    if (updateLocalOnly) {
        repository.localDataSource.updateLocalStatusByLocalMsgId(sessionId, localMsgId, MessageLocalStatus.delivered)
        repository.getSessionMessageSource(sessionId)
            ?.updateLocalStatusByLocalMsgId(sessionId, localMsgId, MessageLocalStatus.delivered)
        return
    }
    // When msgId is null, nothing is written and streaming is not finished; only the pending key
    // is logged.
    val failedMsgId = session.getMsgId() ?: run {
        LogModule.MessageCenterModule.info("sendMessage() 发送新消息 AI 流式回复出错更新失败，msgId 为空 -> $pendingKey", true)
        return
    }
    repository.localDataSource.updateContentAndStatusByMsgId(sessionId, failedMsgId, MessageLocalStatus.delivered, text)
    repository.getSessionMessageSource(sessionId)
        ?.updateMsgContentAndStatusById(sessionId, failedMsgId, MessageLocalStatus.delivered, text)
    repository.finishStreamingMessageDelegate(failedMsgId)
}
