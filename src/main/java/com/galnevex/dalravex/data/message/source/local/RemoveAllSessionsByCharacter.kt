package com.galnevex.dalravex.data.message.source.local

import com.galnevex.dalravex.utils.log.LogModule

/**
 * 根据角色ID删除所有相关会话及其消息
 *
 * @param characterId 角色ID
 * @return 是否删除成功
 */
internal suspend fun removeAllSessionsByCharacter(characterId: Long, dataSource: MessageLocalDataSourceImpl): Boolean {
    LogModule.MessageDbModule.info("删除角色的所有会话(characterId: $characterId, loginUid: ${dataSource.currentUserId()})", true)
    // There is no try/catch here, so DAO errors reach the caller. Sessions go first, so a failure
    // in the message delete leaves messages behind.
    dataSource.messageDatabase.chatSessionDao()
        .deleteAllSessionsByCharacterId(characterId, dataSource.currentUserId())
    dataSource.messageDatabase.chatMessageDao()
        .deleteAllMsgByCharacterId(characterId, dataSource.currentUserId())
    // False is never returned. Failure surfaces only as an exception.
    return true
}
