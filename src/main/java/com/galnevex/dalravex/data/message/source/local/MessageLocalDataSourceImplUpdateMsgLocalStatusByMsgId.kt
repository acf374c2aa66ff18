package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 更新消息本地状态（根据msgId）
 */
internal suspend fun MessageLocalDataSourceImpl.updateMsgLocalStatusByMsgId(
    sessionId: String,
    msgId: Long,
    localStatus: Int,
) {
    val debugInfo =
        "更新消息本地状态(sessionId: $sessionId, msgId: $msgId, localStatus: ${MessageLocalStatus.describe(localStatus)})"
    try {
        val chatMessageDao = this.database.chatMessageDao
        // A zero row count only shows up in the log as "-> 0". The caller cannot tell it apart
        // from success, since nothing is returned.
        val rows = chatMessageDao.updateMsgLocalStatusByMsgId(msgId, localStatus)
        LogModule.MessageDbModule.info("$debugInfo -> $rows", false)
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("$debugInfo错误: ${Log.getStackTraceString(e)}", true)
    }
}
