/*
 * Applies a message's upvote and respond flags to its stored row by local id, then to the
 * session's message source.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.updateMsgFlagsById
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage

internal suspend fun likeMessageUpdate(
  impl: MessageRepositoryImpl,
  localMsgId: Long,
  message: ChatMessage,
  sessionId: String,
) {
  impl.localDataSource.updateMsgFeedbackStatus(
      msgId = localMsgId,
      upVote = message.upvote,
      respond = message.respond,
  )
  // When the session has no message source this step is skipped, but the stored update still
  // stands.
  impl.getSessionMessageSource(sessionId)?.updateMsgFlagsById(
      sessionId = sessionId,
      localMsgId = localMsgId,
      upvote = message.upvote,
      respond = message.respond,
  )
}
