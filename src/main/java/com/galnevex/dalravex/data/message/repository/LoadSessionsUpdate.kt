/*
 * Saves the given sessions locally, reloads them from there, then clears the loading flag.
 */
package com.galnevex.dalravex.data.message.repository

internal suspend fun loadSessionsUpdate(
  impl: MessageRepositoryImpl,
  sessions: List<Any>,
) {
  impl.localDataSource.saveSessions(sessions)
  impl.loadSessionsFromLocalDelegate()
  impl.loadingFlag.set(false)
}
