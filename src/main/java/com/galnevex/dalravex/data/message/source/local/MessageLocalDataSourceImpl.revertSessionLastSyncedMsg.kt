package com.galnevex.dalravex.data.message.source.local

import android.util.Log

import com.galnevex.dalravex.utils.log.LogModule

/**
 * 回退会话消息同步点
 *
 * @param sessionId 会话 ID
 * @param beforeMsgId 期望回退的最后一条已同步消息 ID
 */
override suspend fun revertSessionLastSyncedMsg(sessionId: String, beforeMsgId: Long): Result<Boolean> {
    // A missing message returns success(false) rather than failure, so callers can tell "nothing
    // to revert to" apart from a thrown error.
    return try {
        val logPrefix = "回退会话消息同步点(sessionId: $sessionId, beforeMsgId: $beforeMsgId)"
        LogModule.MessageDbModule.debug(logPrefix)

        // 查询 beforeMsgId 之前该会话的最后一条消息
        val lastMsg = db.chatMessageDao().getLastMsgBySessionId(
            sessionId = sessionId,
            beforeMsgId = beforeMsgId
        )
        val updatedMsgId = lastMsg?.let { it.msgId }
        // Both the row and its msgId must be present before the sync point is moved.
        if (lastMsg == null || updatedMsgId == null) {
            LogModule.MessageDbModule.error("回退会话消息同步点($sessionId)错误: 未找到消息", true)
            return Result.success(false)
        }

        // 回退同步点若未更新任何会话记录，视为未应用回退
        val affectedRows = db.chatSessionDao().updateSessionLastSyncedMsgId(
            sessionId = sessionId,
            lastSyncedMsgId = updatedMsgId,
        )
        // Zero affected rows means no session record was changed, and that is reported as false.
        if (affectedRows == 0) {
            LogModule.MessageDbModule.error("回退会话消息同步点($sessionId)结果: 未更新", true)
            Result.success(false)
        } else {
            Result.success(true)
        }
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("回退会话消息同步点($sessionId)错误: ${Log.getStackTraceString(e)}", true)
        Result.failure(e)
    }
}
