/*
 * Starting the message service only calls the repository's getUnreadCount.
 */
package com.galnevex.dalravex.data.message.repository

internal suspend fun startMessageService(repository: MessageRepositoryImpl) {
    repository.getUnreadCount()
}
