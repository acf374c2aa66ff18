package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import mapper.toChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.utils.log.LogModule

/**
 * Keyed by msgId rather than localMsgId. Null means no match; errors are logged and returned in
 * the Result.
 */
suspend fun MessageLocalDataSourceImpl.getMsgByMsgId(msgId: Long): Result<ChatMessage?> {
    val dbInfo = "获取本地消息(msgId: $msgId)"
    return runCatching {
        LogModule.MessageDbModule.debug(dbInfo)

        val entity = database.chatMessageDao().getMsgByMsgId(msgId, currentUserId)

        LogModule.MessageDbModule.debug("$dbInfo: $entity")

        entity?.toChatMessage()
    }.onFailure {
        LogModule.MessageDbModule.error("$dbInfo错误: ${Log.getStackTraceString(it)}", true)
    }
}
