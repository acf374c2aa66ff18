package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import mapper.toChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.utils.log.LogModule

/**
 * A successful null means no row matched this localMsgId together with currentUserId; exceptions
 * are logged and kept in the Result.
 */
suspend fun MessageLocalDataSourceImpl.getMsgByLocalMsgId(localMsgId: Long): Result<ChatMessage?> {
    val dbInfo = "获取本地消息(localMsgId: $localMsgId)"
    return runCatching {
        LogModule.MessageDbModule.debug(dbInfo)

        val entity = database.chatMessageDao().getMsgByLocalMsgId(localMsgId, currentUserId)

        LogModule.MessageDbModule.debug("$dbInfo: $entity")

        entity?.toChatMessage()
    }.onFailure {
        LogModule.MessageDbModule.error("$dbInfo错误: ${Log.getStackTraceString(it)}", true)
    }
}
