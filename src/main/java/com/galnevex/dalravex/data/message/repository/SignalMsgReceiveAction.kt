/*
 * Signals a received message by calling the repository's getUnreadCount.
 */
package com.galnevex.dalravex.data.message.repository

internal suspend fun signalMsgReceive(repository: MessageRepositoryImpl) {
    repository.getUnreadCount()
}
