package com.galnevex.dalravex.data.message.source.local

import android.util.Log

import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 处理收到聊天信息响应后，更新本地聊天消息的消息 ID 与状态
 *
 * @param sessionId 会话 ID
 * @param localMsgId 本地消息 ID
 * @param msgId 服务器消息 ID
 * @param localStatus 本地消息状态
 */
override suspend fun updateLocalMsgByRspStatus(
    sessionId: String,
    localMsgId: Long,
    msgId: Long,
    localStatus: Int
) {
    val logPrefix =
        "Rsp 更新本地消息(sessionId: $sessionId, localMsgId: $localMsgId, msgId: $msgId, localStatus: ${MessageLocalStatus.describe(localStatus)})"
    // sessionId appears only in the log. The row to update is chosen by localMsgId alone.
    try {

        // 用服务器消息 ID 与状态更新该条本地消息
        val affectedRows = db.chatMessageDao().updateLocalMsgByRspStatus(
            localMsgId = localMsgId,
            msgId = msgId,
            localStatus = localStatus,
        )
        // 记录更新结果
        LogModule.MessageDbModule.debug("$logPrefix -> $affectedRows")
    } catch (e: Throwable) {
        // Errors are logged, not rethrown. An affected-row count of 0 is only logged at debug
        // level.
        LogModule.MessageDbModule.error("${logPrefix}错误: ${Log.getStackTraceString(e)}", true)
    }
}
