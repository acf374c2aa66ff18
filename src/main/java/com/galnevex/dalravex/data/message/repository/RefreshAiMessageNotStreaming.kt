/*
 * Turns a result code for a non-streaming AI reply into a local status. It writes that status to
 * the store and to the session's message source, then returns the stored message reloaded.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.updateLocalStatusByMsgId
import com.galnevex.dalravex.data.message.util.updateMsgContentAndStatusById
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus

internal suspend fun refreshAiMessageNotStreaming(
  code: Int,
  onInvoke: () -> Unit,
  impl: MessageRepositoryImpl,
  sessionId: String,
  localMsgId: Long,
  content: String,
): Result<Any?> {
  // Example: code 1200 runs onInvoke and gives sent, and 10015 gives sent. 100003 gives delivered
  // only while the network is connected, otherwise sent. Any other code, such as 0, gives
  // delivered.
  val localStatus = when (code) {
    1200 -> {
      // onInvoke runs before any write, and only for code 1200.
      onInvoke.invoke()
      MessageLocalStatus.sent
    }
    10015 -> {
      MessageLocalStatus.sent
    }
    100003 -> {
      if (impl.networkUtil.isConnected()) {
        MessageLocalStatus.delivered
      } else {
        MessageLocalStatus.sent
      }
    }
    else -> {
      MessageLocalStatus.delivered
    }
  }
  val localDataSource = impl.localDataSource
  // Only a delivered message gets its content written; any other status updates the status alone
  if (localStatus != MessageLocalStatus.delivered) {
    localDataSource.updateLocalStatus(
        sessionId = sessionId,
        msgId = localMsgId,
        status = localStatus,
    )
    impl.getSessionMessageSource(sessionId)?.updateLocalStatusByMsgId(
        sessionId = sessionId,
        localMsgId = localMsgId,
        status = localStatus,
    )
  } else {
    localDataSource.updateContentAndStatus(
        sessionId = sessionId,
        msgId = localMsgId,
        status = localStatus,
        content = content,
    )
    impl.getSessionMessageSource(sessionId)?.updateMsgContentAndStatusById(
        sessionId = sessionId,
        localMsgId = localMsgId,
        status = localStatus,
        content = content,
    )
  }
  // Runs after either branch, so the returned result reflects the update just written.
  return localDataSource.reloadMessage(
      sessionId = sessionId,
      localMsgId = localMsgId,
  )
}
