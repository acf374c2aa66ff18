package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 批量标记当前登录用户的所有会话为已读
 */
internal suspend fun markAllSessionAsRead(dataSource: MessageLocalDataSourceImpl) {
    // Failures are logged, not thrown, so callers cannot detect them.
    try {
        LogModule.MessageDbModule.debug("标记所有会话已读")
        val sessionDao = dataSource.messageDatabase.chatSessionDao()
        // Scoped to the current user id, so other users' sessions are left unchanged.
        sessionDao.markAllSessionAsRead(dataSource.currentUserId())
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("标记所有会话已读" + "错误: ${Log.getStackTraceString(e)}", true)
    }
}
