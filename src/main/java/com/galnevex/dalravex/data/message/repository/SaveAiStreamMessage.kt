/*
 * Saves an AI stream message to local storage, then merges it into the session's state.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.upsertMsg
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage

internal suspend fun MessageRepositoryImpl.saveAiStreamMessage(sessionId: String, message: ChatMessage) {
    localDataSource.saveMessage(message)
    // With no state for the session, only the local save happens.
    findSessionState(sessionId)?.let { upsertMsg(it, sessionId, message) }
}
