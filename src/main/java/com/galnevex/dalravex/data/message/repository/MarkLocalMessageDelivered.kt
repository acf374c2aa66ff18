/*
 * Marks a message delivered by its localMsgId, first in the local data source and then in the
 * session's in-memory message source; the second step is skipped when the session has none.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.updateLocalStatusByLocalMsgId
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus

internal suspend fun markLocalMessageDelivered(
    repository: MessageRepositoryImpl,
    sessionId: String,
    localMsgId: Long,
) {
    repository.localDataSource.updateLocalStatusByLocalMsgId(sessionId, localMsgId, MessageLocalStatus.delivered)
    repository.getSessionMessageSource(sessionId)
        ?.updateLocalStatusByLocalMsgId(sessionId, localMsgId, MessageLocalStatus.delivered)
}
