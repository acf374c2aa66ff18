package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 更新消息反馈状态
 */
internal suspend fun MessageLocalDataSourceImpl.updateMsgFeedbackStatus(
    msgId: Long,
    upvote: Boolean,
    respond: Boolean
) {
    val debugInfo = "更新消息本地反馈状态(msgId: $msgId, upvote: $upvote, respond: $respond)"
    try {
        // This is logged before the update, so it appears even when the update then fails.
        LogModule.MessageDbModule.info(debugInfo, false)
        // The update runs inside the try, so a failing DAO call is logged and swallowed. The
        // caller gets no signal that the update failed.
        val chatMessageDao = this.database.chatMessageDao
        chatMessageDao.updateMsgFeedbackStatus(msgId, upvote, respond)
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("$debugInfo错误: ${Log.getStackTraceString(e)}", true)
    }
}
