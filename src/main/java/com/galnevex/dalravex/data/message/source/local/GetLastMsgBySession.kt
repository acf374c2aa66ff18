package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import mapper.toChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.utils.log.LogModule

/**
 * Same contract as getLastChatMsg but uses a different DAO query: null means no row, errors are
 * logged and returned.
 */
suspend fun MessageLocalDataSourceImpl.getLastMsg(sessionId: String): Result<ChatMessage?> {
    val dbInfo = "获取本地最后一条消息(sessionId: $sessionId)"
    return runCatching {
        LogModule.MessageDbModule.debug(dbInfo)

        val entity = database.chatMessageDao().getLastMsgBySessionId(sessionId)

        LogModule.MessageDbModule.debug("$dbInfo: $entity")

        entity?.toChatMessage()
    }.onFailure {
        LogModule.MessageDbModule.error("$dbInfo错误: ${Log.getStackTraceString(it)}", true)
    }
}
