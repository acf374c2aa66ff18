/*
 * Deletes a message by localMsgId locally and from the session's in-memory source if present,
 * using the same steps as the failed-stream removal.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.removeMsgByLocalMsgId

internal suspend fun removeLocalMessage(
    repository: MessageRepositoryImpl,
    sessionId: String,
    localMsgId: Long,
) {
    repository.localDataSource.deleteByLocalMsgId(sessionId, localMsgId)
    repository.getSessionMessageSource(sessionId)?.removeMsgByLocalMsgId(sessionId, localMsgId)
}
