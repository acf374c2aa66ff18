package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 标记单个会话为已读
 */
internal suspend fun markSessionAsRead(
    sessionId: String,
    dataSource: MessageLocalDataSourceImpl,
) {
    try {
        LogModule.MessageDbModule.debug("标记会话已读(sessionId: $sessionId)")
        // Only the session id is passed, with no user id, unlike the bulk variant. Failures are
        // logged, not thrown.
        dataSource.messageDatabase.chatSessionDao().markSessionAsRead(sessionId)
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("标记会话已读(sessionId: $sessionId)" + "错误: ${Log.getStackTraceString(e)}", true)
    }
}
