package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.pubsub.model.bean.MessageLocalStatus
import com.galnevex.dalravex.utils.log.LogModule

/**
 * 更新消息本地状态及内容（根据msgId）
 */
internal suspend fun MessageLocalDataSourceImpl.updateMsgLocalStatusAndContentByMsgId(
    sessionId: String,
    msgId: Long,
    localStatus: Int,
    content: String,
) {
    val debugInfo =
        "更新消息本地状态及内容(sessionId: $sessionId, msgId: $msgId, localStatus: ${MessageLocalStatus.describe(localStatus)}, content: $content)"
    try {
        val chatMessageDao = this.database.chatMessageDao
        val rows =
            chatMessageDao.updateMsgLocalStatusAndContentByMsgId(msgId, localStatus, content)
        LogModule.MessageDbModule.info("$debugInfo -> $rows", false)
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("$debugInfo错误: ${Log.getStackTraceString(e)}", true)
    }
}
