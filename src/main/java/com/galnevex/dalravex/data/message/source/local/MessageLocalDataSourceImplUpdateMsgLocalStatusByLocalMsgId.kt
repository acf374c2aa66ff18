package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 更新消息本地状态（根据localMsgId）
 */
internal suspend fun MessageLocalDataSourceImpl.updateMsgLocalStatusByLocalMsgId(
    sessionId: String,
    localMsgId: Long,
    localStatus: Int,
) {
    val debugInfo =
        "更新消息本地状态(sessionId: $sessionId, localMsgId: $localMsgId, localStatus: ${MessageLocalStatus.describe(localStatus)})"
    try {
        val chatMessageDao = this.database.chatMessageDao
        // This is keyed by localMsgId rather than msgId. A zero row count is logged as "-> 0" and
        // the function still returns normally.
        val rows = chatMessageDao.updateMsgLocalStatusByLocalMsgId(localMsgId, localStatus)
        LogModule.MessageDbModule.info("$debugInfo -> $rows", false)
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("$debugInfo错误: ${Log.getStackTraceString(e)}", true)
    }
}
