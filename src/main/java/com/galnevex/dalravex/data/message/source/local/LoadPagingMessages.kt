package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import mapper.toChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.utils.log.LogModule

suspend fun MessageLocalDataSourceImpl.getPagingMessages(
    sessionId: String,
    msgId: Long?,
    localMsgId: Long?,
    pageSize: Int,
): Pair<Boolean, List<ChatMessage>> {
    val dbInfo = "本地获取会话分页消息(sessionId: $sessionId, msgId: $msgId, localMsgId: $localMsgId, pageSize: $pageSize)"
    var hasMore = false
    runCatching {
        LogModule.MessageDbModule.debug(dbInfo)

        val chatMessageDao = database.chatMessageDao()
        // 通过多获取一个数据，来判断后续是否还有更多数据
        val entities = if(msgId == null && localMsgId == null) {
            chatMessageDao.getLatestPagingMessages(sessionId, pageSize + 1)
        } else {
            // A missing half of the cursor is passed as 0L.
            chatMessageDao.getPagingMessagesBefore(sessionId, msgId ?: 0L, localMsgId ?: 0L, pageSize + 1)
        }
        // For example, pageSize 20 asks for 21 rows; getting 21 sets hasMore, and only 20 are
        // returned.
        hasMore = entities.size > pageSize
        val messages = entities.take(pageSize).map { it.toChatMessage() }
        LogModule.MessageDbModule.debug("$dbInfo -> 获取到 ${messages.size} 条消息，hasMore: $hasMore")
        // This returns from the whole function, so the fallback below runs only after an
        // exception.
        return Pair(hasMore, messages)
    }.onFailure {
        LogModule.MessageDbModule.error("$dbInfo错误: ${Log.getStackTraceString(it)}", true)
    }
    // Callers see an error as an empty last page.
    return Pair(false, emptyList())
}
