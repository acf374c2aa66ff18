/*
 * Adapts AltaRexSource to the repository contract. observeSessions wraps fetchHistory and
 * observeReply wraps sendMessage, and each call is passed to BaseRepository's request, which
 * yields the Flow the interface declares.
 */
package com.galnevex.dalravex.data.altarex.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.altarex.source.AltaRexSource

class AltaRexModelRepositoryImpl(
    private val remoteDataSource: AltaRexSource
) : BaseRepository(), AltaRexRepository {

    override fun observeSessions(sessionId: String) = request { remoteDataSource.fetchHistory(sessionId) }

    override fun observeReply(sessionId: String, modelId: String) = request { remoteDataSource.sendMessage(sessionId, modelId) }
}
