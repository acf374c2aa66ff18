package com.galnevex.dalravex.data.message.source.local

import android.util.Log

import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.pubsub.model.bean.MessageStatus
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 更新 AI 流式回复消息
 *
 * @param msgId 消息 ID
 * @param replace 是否替换消息内容, 是则覆盖, 否则追加新内容在原消息内容后
 * @param status 消息状态, 持久状态
 * @param content 消息内容
 * @param localStatus 本地消息状态
 */
override suspend fun updateAiStreamChatMsg(
    msgId: Long,
    replace: Boolean,
    status: Int,
    content: String,
    localStatus: Int
) {
    val logPrefix = "更新 AI 流式回复消息(msgId: $msgId, replace: $replace, status: ${MessageStatus.toStringImpl(status)})"
    try {
        // 根据 msgId 取出目标消息
        val msg = db.chatMessageDao().getMsgById(
            localChatSessionId = 0,
            msgId = msgId,
            currentUserId = currentUserId,
        )
        // With no matching message the chunk is dropped, and nothing is inserted.
        if (msg == null) {
            LogModule.MessageDbModule.error("$logPrefix 错误: 未找到消息", true)
            return
        }

        // 拼接或覆盖消息内容
        val newContent = when {
            // With replace the chunk overwrites the content. Otherwise it is appended, so "Hel"
            // followed by "lo" gives "Hello".
            replace -> content
            else -> "${msg.content}${content}"
        }

        // 当前为已读但消息内容为空时, 重置为待更新中
        val newLocalStatus = when {
            // Only a read status with blank combined content, including whitespace-only content,
            // is reset to pending. Any other localStatus is stored unchanged.
            MessageLocalStatus.read.isCodeOf(localStatus) && newContent.isBlank() -> MessageLocalStatus.pending.code
            else -> localStatus
        }

        // 更新消息表记录数值
        val updatedRecord = db.chatMessageDao().updateMessage(
            msg.copy(
                content = newContent,
                localStatus = newLocalStatus,
                msgStatus = status
            )
        )

        LogModule.MessageDbModule.info("$logPrefix (localStatus: $newLocalStatus, content: $newContent) -> $updatedRecord", true)
    } catch (e: Throwable) {
        // Errors are logged and swallowed, so the caller gets no signal that the update failed.
        LogModule.MessageDbModule.error("$logPrefix 错误: ${Log.getStackTraceString(e)}", true)
    }
}
