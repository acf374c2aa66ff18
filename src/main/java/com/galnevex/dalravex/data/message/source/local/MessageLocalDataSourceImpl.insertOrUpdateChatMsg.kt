package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.data.db.entity.ChatMessageEntity
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 插入或更新消息。
 *
 * 没有 msgId 的消息不入库；已存在时沿用库中记录的 id 进行更新。
 */
internal suspend fun MessageLocalDataSourceImpl.insertOrUpdateChatMsg(
    message: ChatMessageEntity
) {
    // A message without msgId is skipped without logging.
    val msgId = message.msgId ?: return
    val localMsgId = message.localMsgId
    val logPrefix = "插入/更新消息(msgId: $msgId, localMsgId: $localMsgId)"

    try {
        LogModule.MessageDbModule.debug("${logPrefix} -> $message")
        val chatMessageDao = chatDatabase.chatMessageDao()
        // A null localMsgId is looked up as 0.
        val messageDb = chatMessageDao.getMsgById(
            msgId,
            localMsgId ?: 0L,
            currentUserId()
        )

        if (messageDb == null) {
            chatMessageDao.insertMessage(message)
            LogModule.MessageDbModule.debug("插入消息(msgId: $msgId, localMsgId: $localMsgId)")
        } else {
            // Reusing the stored id makes the update target the existing row.
            val rowsAffected = chatMessageDao.updateMessage(
                message.copy(id = messageDb.id)
            )
            LogModule.MessageDbModule.debug("更新消息(msgId: $msgId, localMsgId: $localMsgId) -> $rowsAffected")
        }
    } catch (t: Throwable) {
        // Failures are logged, not rethrown.
        LogModule.MessageDbModule.error(
            "${logPrefix}错误: ${Log.getStackTraceString(t)}",
            doLog = true
        )
    }
}
