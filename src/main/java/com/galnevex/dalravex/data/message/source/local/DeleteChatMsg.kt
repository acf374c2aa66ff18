package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.utils.log.LogModule

/**
 * Failures are only logged, never rethrown, so callers cannot tell whether the row was deleted.
 */
suspend fun MessageLocalDataSourceImpl.deleteChatMsgByLocalMsgId(localChatMsgId: Long) {
    runCatching {
        LogModule.MessageDbModule.debug("删除消息(localChatMsgId: $localChatMsgId)")
        database.chatMessageDao().deleteMsgByLocalMsgId(localChatMsgId, currentUserId)
    }.onFailure {
        LogModule.MessageDbModule.error("删除消息($localChatMsgId) 错误: ${Log.getStackTraceString(it)}", true)
    }
}
