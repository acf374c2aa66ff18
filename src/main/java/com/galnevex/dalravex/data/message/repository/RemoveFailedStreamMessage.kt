/*
 * Deletes a failed streamed message by localMsgId from the local data source and, when the session
 * has one, from its in-memory message source.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.removeMsgByLocalMsgId

/**
 * 仓储职责：清理流式失败消息。
 *
 * 移除本地与内存中的失败消息记录。
 */
internal suspend fun removeFailedStreamMessage(
    repository: MessageRepositoryImpl,
    sessionId: String,
    localMsgId: Long,
) {
    repository.localDataSource.deleteByLocalMsgId(sessionId, localMsgId)
    repository.getSessionMessageSource(sessionId)?.removeMsgByLocalMsgId(sessionId, localMsgId)
}
