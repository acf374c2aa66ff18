package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 更新消息AI点赞显示状态
 */
internal suspend fun MessageLocalDataSourceImpl.updateMsgShowAiUpvote(
    msgId: Long,
    showAiUpvote: Boolean,
    loginUid: Long
) {
    val debugInfo = "更新消息AI点赞显示状态(msgId: $msgId, showAiUpvote: $showAiUpvote, loginUid: $loginUid)"
    try {
        LogModule.MessageDbModule.info(debugInfo, false)
        val chatMessageDao = this.database.chatMessageDao
        // loginUid goes into the DAO call as well as the log. Any error is logged and swallowed,
        // never rethrown.
        chatMessageDao.updateMsgShowAiUpvote(msgId, showAiUpvote, loginUid)
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("$debugInfo错误: ${Log.getStackTraceString(e)}", true)
    }
}
