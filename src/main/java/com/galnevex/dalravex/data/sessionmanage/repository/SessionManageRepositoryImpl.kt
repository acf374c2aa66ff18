/*
 * Turns session-management actions (switching, deleting, pinning, commenting, sorting and bulk
 * operations) into remote calls, each run inside the request builder inherited from
 * BaseRepository. The class itself holds only the injected remote source, so its methods share no
 * state of their own.
 */
package com.galnevex.dalravex.data.sessionmanage.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.DeleteSessionRequest
import com.galnevex.dalravex.data.model.PinSessionRequest
import com.galnevex.dalravex.data.model.SessionCommentRequest
import com.galnevex.dalravex.data.model.SessionManageOperationRequest
import com.galnevex.dalravex.data.sessionmanage.source.remote.SessionManageRemoteDataSource

/**
 * [SessionManageRepository] backed by [SessionManageRemoteDataSource]; each remote call is
 * wrapped into a flow.
 */
class SessionManageRepositoryImpl(
    private val remoteDataSource: SessionManageRemoteDataSource,
) : BaseRepository(), SessionManageRepository {

    /**
     * Observing a session is backed by the remote switchSession call with the same id, not by a
     * read-only fetch.
     */
    override fun observeSession(sessionId: String) = request {
        remoteDataSource.switchSession(sessionId)
    }

    override fun deleteSession(request: DeleteSessionRequest) = request {
        remoteDataSource.deleteSession(request)
    }

    override fun pinSession(request: PinSessionRequest) = request {
        remoteDataSource.pinSession(request)
    }

    override fun commentSession(request: SessionCommentRequest) = request {
        remoteDataSource.updateSessionComment(request)
    }

    /**
     * Despite the setter name, this forwards to the remote per-character session query, passing
     * the optional sort type through unchanged, including null.
     */
    override fun setSessionSort(characterId: Long, type: Int?) = request {
        remoteDataSource.getSessionsByCharacterId(characterId, type)
    }

    /**
     * Not part of the SessionManageRepository contract, so callers need the concrete class to
     * reach it.
     */
    fun performSessionOperation(request: SessionManageOperationRequest) = request {
        remoteDataSource.performSessionsOperation(request)
    }
}
