/*
 * Syncing an AI stream session only asks the remote source to refresh it.
 */
package com.galnevex.dalravex.data.message.repository

internal suspend fun MessageRepositoryImpl.syncAiStreamSession(sessionId: String) {
    remoteDataSource.refreshSession(sessionId)
}
