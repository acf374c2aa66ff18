package com.galnevex.dalravex.data.sessionmanage.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.model.DeleteSessionRequest
import com.galnevex.dalravex.data.model.PinSessionRequest
import com.galnevex.dalravex.data.model.SessionCommentRequest
import com.galnevex.dalravex.data.model.SessionManageOperationRequest
import datasource.SessionManageRemoteDataSource

/**
 * [SessionManageRepository] backed by [SessionManageRemoteDataSource]; each remote call is
 * wrapped into a flow.
 */
class SessionManageRepositoryImpl(
    private val remoteDataSource: SessionManageRemoteDataSource,
) : BaseRepository(), SessionManageRepository {

    /**
     * Each operation forwards its argument as given to exactly one remote call.
     */
    override fun switchSession(sessionId: String) = launchFlow {
        remoteDataSource.switchSession(sessionId)
    }

    override fun deleteSession(request: DeleteSessionRequest) = launchFlow {
        remoteDataSource.deleteSession(request)
    }

    override fun pinSession(request: PinSessionRequest) = launchFlow {
        remoteDataSource.pinSession(request)
    }

    override fun updateSessionComment(request: SessionCommentRequest) = launchFlow {
        remoteDataSource.updateSessionComment(request)
    }

    /**
     * A null sort is passed to the remote source unchanged; no default order is applied here.
     */
    override fun getSessionsByCharacterId(characterId: Long, sort: Int?) = launchFlow {
        remoteDataSource.getSessionsByCharacterId(characterId, sort)
    }

    /**
     * Not an override, so it is reachable only through the concrete SessionManageRepositoryImpl
     * type, not the SessionManageRepository interface.
     */
    fun performSessionOperation(request: SessionManageOperationRequest) = launchFlow {
        remoteDataSource.performSessionOperation(request)
    }
}
