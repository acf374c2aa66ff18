package com.galnevex.dalravex.data.message.source.local

import android.util.Log

import com.galnevex.dalravex.utils.log.LogModule

/**
 * 根据本地消息表主键, 更新消息发送时间
 *
 * @param localChatMsgId 本地消息表主键
 * @param sendTime 发送时间
 */
override suspend fun updateChatMsgSendTimeByLocalMsgId(localChatMsgId: Long, sendTime: Long) {
    val logPrefix = "更新消息发送时间(localChatMsgId: $localChatMsgId, sendTime: $sendTime)"
    try {
        LogModule.MessageDbModule.debug(logPrefix)
        // The row is matched by local primary key together with currentUserId. The result is only
        // logged, so a miss goes unreported.
        val record = db.chatMessageDao().updateMsgSendTimeByLocalMsgId(
            localChatMsgId = localChatMsgId,
            sendTime = sendTime,
            currentUserId = currentUserId,
        )
        LogModule.MessageDbModule.debug("$logPrefix -> $record")
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("${logPrefix}错误: ${Log.getStackTraceString(e)}", true)
    }
}
