/*
 * After a failure, stores the given content with status delivered, mirrors it into the session's
 * message source, and then finishes streaming for that message id.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.updateMsgContentAndStatusById
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus

internal suspend fun resumeStreamMessageOnFailure(
  impl: MessageRepositoryImpl,
  sessionId: String,
  localMsgId: Long,
  content: String,
) {
  impl.localDataSource.updateContentAndStatus(
      sessionId = sessionId,
      msgId = localMsgId,
      content = content,
      status = MessageLocalStatus.delivered,
  )
  impl.getSessionMessageSource(sessionId)?.updateMsgContentAndStatusById(
      sessionId = sessionId,
      localMsgId = localMsgId,
      status = MessageLocalStatus.delivered,
      content = content,
  )
  // Runs last, so both the store and the source hold the final content before streaming ends.
  impl.finishStreamingMessageDelegate(localMsgId)
}
