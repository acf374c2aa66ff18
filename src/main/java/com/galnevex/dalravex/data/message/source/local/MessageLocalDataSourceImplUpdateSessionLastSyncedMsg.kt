package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 更新会话消息同步点
 */
internal suspend fun MessageLocalDataSourceImpl.updateSessionLastSyncedMsg(sessionId: String): Result<Boolean> =
    try {
        LogModule.MessageDbModule.info("更新会话消息同步点(sessionId: $sessionId)", false)
        val chatMessageDao = this.database.chatMessageDao
        val lastMsgEntity = chatMessageDao.getLastMsgBySessionId(sessionId)
        val lastMsgId = lastMsgEntity?.msgId
        // msgId on the entity is nullable, so a last message with null msgId counts as no message.
        // In that case nothing is written and success(false) is returned.
        if (lastMsgEntity == null || lastMsgId == null) {
            LogModule.MessageDbModule.error("更新会话消息同步点(sessionId: $sessionId)错误: 未找到消息", true)
            Result.success(false)
        } else {
            val chatSessionDao = this.database.chatSessionDao
            val rows = chatSessionDao.updateSessionLastSyncedMsgId(sessionId, lastMsgId)
            // Zero rows means no session row was changed. This is reported as success(false), not
            // failure, so callers must check the value.
            if (rows != 0) {
                Result.success(true)
            } else {
                LogModule.MessageDbModule.error("更新会话消息同步点(sessionId: $sessionId)结果: 未更新", true)
                Result.success(false)
            }
        }
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("更新会话消息同步点(sessionId: $sessionId)错误: ${Log.getStackTraceString(e)}", true)
        // Only a thrown error becomes a failure, and it carries the original exception.
        Result.failure(e)
    }
