package com.galnevex.dalravex.data.message.source.local

import android.util.Log
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.utils.log.LogModule
import converter.ChatSessionConverter
import mapper.ChatSessionMapper

/**
 * 插入或更新聊天会话
 *
 * 如果数据库中已存在相同的会话（通过characterId和当前登录用户匹配），则更新该会话；
 * 如果不存在，则插入新会话。
 *
 */
internal suspend fun insertOrUpdateSession(
    session: ChatSession,
    dataSource: MessageLocalDataSourceImpl,
) {
    // Errors are logged and swallowed, so the caller gets no signal that the session was not
    // stored.
    try {
        LogModule.MessageDbModule.debug("插入/更新会话(characterId: ${session.characterId})")

        // 查询是否已存在相同会话
        val existingSession = dataSource.messageDatabase.chatSessionDao()
            .getSessionByCharacterId(
                characterId = session.characterId,
                currentLoginUid = dataSource.currentUserId()
            )

        // The lookup uses characterId plus the current user, not a session id.
        if (existingSession == null) {
            LogModule.MessageDbModule.debug("插入会话(characterId: ${session.characterId})")
            val sessionDao = dataSource.messageDatabase.chatSessionDao()
            val sessionEntity = ChatSessionConverter.toEntity(session, dataSource.currentUserId())
            sessionDao.insertSession(sessionEntity)
        } else {
            LogModule.MessageDbModule.debug("更新会话(characterId: ${session.characterId})")
            val sessionDao = dataSource.messageDatabase.chatSessionDao()
            // Unlike the insert path, the current user id is not passed here. The update builds on
            // the stored row.
            val updatedEntity = ChatSessionMapper.toUpdatedEntity(existingSession, session)
            sessionDao.updateSession(updatedEntity)
        }
    } catch (e: Throwable) {
        LogModule.MessageDbModule.error("插入/更新会话(characterId: ${session.characterId})" + "错误: ${Log.getStackTraceString(e)}", true)
    }
}
