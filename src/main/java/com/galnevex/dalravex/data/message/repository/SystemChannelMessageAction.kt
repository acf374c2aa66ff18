/*
 * Stores the sessions from a session list response locally, then reloads the session list from
 * local storage.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.pubsub.model.correspond.ChatSessionListRsp

internal suspend fun handleSystemChannelMessage(
    repository: MessageRepositoryImpl,
    rsp: ChatSessionListRsp
) {
    val remoteSessions: List<ChatSession> = rsp.sessions
    repository.localDataSource.saveSessions(remoteSessions)
    repository.loadSessionsFromLocalDelegate()
}
