package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import mapper.toChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.utils.log.LogModule

/**
 * Success with null means no row for this session; database errors are logged and returned as a
 * failed Result.
 */
suspend fun MessageLocalDataSourceImpl.getLastChatMsg(sessionId: String): Result<ChatMessage?> {
    val dbInfo = "获取本地最后一条聊天消息(sessionId: $sessionId)"
    return runCatching {
        LogModule.MessageDbModule.debug(dbInfo)

        val entity = database.chatMessageDao().getLastChatMsgBySessionId(sessionId)

        LogModule.MessageDbModule.debug("$dbInfo: $entity")

        entity?.toChatMessage()
    }.onFailure {
        LogModule.MessageDbModule.error("$dbInfo错误: ${Log.getStackTraceString(it)}", true)
    }
}
