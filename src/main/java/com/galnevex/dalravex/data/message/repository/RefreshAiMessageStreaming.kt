/*
 * Marks a streaming AI message as sent in the store and in the session's message source, then
 * reloads it, all within one Room transaction.
 */
package com.galnevex.dalravex.data.message.repository

import androidx.room.withTransaction
import com.galnevex.dalravex.data.message.util.updateLocalStatusByMsgId
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus

internal suspend fun refreshAiMessageStreaming(
  impl: MessageRepositoryImpl,
  sessionId: String,
  localMsgId: Long,
) {
  // Room's withTransaction runs the block as one database transaction and rolls back its writes if
  // the block throws.
  impl.appDatabase.withTransaction {
    val localDataSource = impl.localDataSource
    localDataSource.updateLocalStatus(
        sessionId = sessionId,
        msgId = localMsgId,
        status = MessageLocalStatus.sent,
    )
    impl.getSessionMessageSource(sessionId)?.updateLocalStatusByMsgId(
        sessionId = sessionId,
        localMsgId = localMsgId,
        status = MessageLocalStatus.sent,
    )
    // The reloaded result is discarded, because the function returns Unit.
    localDataSource.reloadMessage(
        sessionId = sessionId,
        localMsgId = localMsgId,
    )
  }
}
