package com.galnevex.dalravex.data.message.source.local

import com.galnevex.dalravex.utils.log.LogModule

/**
 * 删除单个会话及其关联的消息
 *
 * 删除指定会话ID的会话记录，并删除该会话下的所有消息。
 *
 * @param sessionId 会话ID
 * @param dataSource 本地数据源实例
 * @return 是否删除成功
 */
internal suspend fun removeSession(
    sessionId: String,
    dataSource: MessageLocalDataSourceImpl,
): Boolean {
    LogModule.MessageDbModule.info("删除会话(sessionId: $sessionId)", true)

    // The session is removed before its messages, so if the second delete throws, the messages
    // remain without a session.
    dataSource.messageDatabase.chatSessionDao().deleteSessionById(sessionId)
    dataSource.messageDatabase.chatMessageDao().deleteAllMsgBySessionId(sessionId)

    // Errors propagate instead of returning false.
    return true
}
