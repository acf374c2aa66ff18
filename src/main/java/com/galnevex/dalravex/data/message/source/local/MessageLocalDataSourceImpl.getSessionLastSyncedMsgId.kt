package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.utils.log.LogModule

/**
 * A missing session is a failure, but a found session with no sync point yields 0.
 */
internal suspend fun MessageLocalDataSourceImpl.getSessionLastSyncedMsgId(
    sessionId: String
): Result<Long> {
    // Any error from the lookup is logged and returned as a failure instead of being thrown.
    return try {
        LogModule.MessageDbModule.debug("获取会话消息同步点(sessionId: $sessionId)")
        val session = chatDatabase.chatSessionDao().getSessionById(sessionId)
        if (session != null) {
            Result.success(session.lastSyncedMsgId ?: 0L)
        } else {
            LogModule.MessageDbModule.error("获取会话消息同步点(sessionId: $sessionId)错误: 未找到会话", doLog = true)
            Result.failure(Throwable("未找到会话"))
        }
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error(
            "获取会话消息同步点(sessionId: $sessionId)错误: ${Log.getStackTraceString(e)}",
            doLog = true
        )
        Result.failure(e)
    }
}
