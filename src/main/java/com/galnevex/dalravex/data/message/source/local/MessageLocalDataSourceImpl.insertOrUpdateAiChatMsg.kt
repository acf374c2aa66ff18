package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageConverter
import com.galnevex.dalravex.utils.log.LogModule
import mapper.ChatMessageMapper

/**
 * 插入或更新 AI 消息。
 *
 * 没有关联 id 时按普通消息处理；
 * 关联消息的发送时间不早于当前消息时，把当前消息的发送时间调整到关联消息之后。
 */
internal suspend fun MessageLocalDataSourceImpl.insertOrUpdateAiChatMsg(
    message: ChatMessage
) {
    val logPrefix = "插入/更新 AI 消息(msgId: ${message.msgId}, localMsgId: ${message.localMsgId})"
    // A null or zero relationId both mean there is no related message, so the plain insert/update
    // path is used.
    if ((message.relationId ?: 0L) == 0L) {
        LogModule.MessageDbModule.info("${logPrefix} 无关联 id -> ${message}", doLog = true)
        insertOrUpdateChatMsg(message)
        return
    }

    try {
        LogModule.MessageDbModule.info("${logPrefix} -> ${message.print()}", doLog = true)
        // The lookup uses the incoming msgId and localMsgId, before any send time change.
        val existingMessage = chatDatabase.chatMessageDao().getMsgById(
            message.msgId,
            message.localMsgId,
            currentUserId()
        )
        // relationId is non-zero here, so the fallback to 0 only satisfies the nullable type.
        val originalEntity = chatDatabase.chatMessageDao().getMsgByMsgId(message.relationId ?: 0L, currentUserId())
        // If the related message was sent at 1000 and this one at 1000 or 999, this one is stored
        // as 1001 so it sorts after it. A related message not in the database leaves the time
        // unchanged.
        val fallbackTime = if (originalEntity != null && message.sendTime <= originalEntity.sendTime) {
            originalEntity.sendTime + 1L
        } else {
            null
        }
        val messageToPersist = if (fallbackTime != null) {
            LogModule.MessageDbModule.info(
                "${logPrefix} -> 兜底更新时间戳: $fallbackTime",
                doLog = true
            )
            message.copy(sendTime = fallbackTime)
        } else {
            message
        }
        if (existingMessage == null) {
            LogModule.MessageDbModule.info(
                "插入 AI 消息(msgId: ${messageToPersist.msgId}, localMsgId: ${messageToPersist.localMsgId})",
                true
            )
            chatDatabase.chatMessageDao().insertMessage(
                ChatMessageConverter.toEntity(messageToPersist, currentUserId())
            )
        } else {
            // The stored row is merged with the incoming message rather than overwritten.
            val rowsAffected = chatDatabase.chatMessageDao().updateMessage(
                ChatMessageMapper.merge(
                    existingMessage,
                    messageToPersist,
                    currentUserId()
                )
            )
            LogModule.MessageDbModule.info(
                "更新 AI 消息(msgId: ${messageToPersist.msgId}, localMsgId: ${messageToPersist.localMsgId}) -> $rowsAffected",
                true
            )
        }
    } catch (t: Throwable) {
        // Errors are logged and swallowed, so the caller gets no signal.
        LogModule.MessageDbModule.error("${logPrefix} 错误: ${Log.getStackTraceString(t)}", true)
    }
}
