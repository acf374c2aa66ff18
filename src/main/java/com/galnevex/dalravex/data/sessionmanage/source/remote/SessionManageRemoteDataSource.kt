/*
 * Declares the server calls behind session management. Every parameter is nullable, including the
 * request bodies and the session id, and each call returns the raw ApiResponse.
 */
package com.galnevex.dalravex.data.sessionmanage.source.remote

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.DeleteSessionRequest
import com.galnevex.dalravex.data.model.PinSessionRequest
import com.galnevex.dalravex.data.model.SessionCommentRequest
import com.galnevex.dalravex.data.model.SessionInfoVO
import com.galnevex.dalravex.data.model.SessionManageOperationRequest
import com.galnevex.dalravex.data.model.SessionManageOperationResponse

interface SessionManageRemoteDataSource {
    suspend fun pinSession(request: PinSessionRequest?): ApiResponse<Boolean>

    suspend fun switchSession(sessionId: String?): ApiResponse<Boolean>

    suspend fun deleteSession(request: DeleteSessionRequest?): ApiResponse<Boolean>

    suspend fun updateSessionComment(request: SessionCommentRequest?): ApiResponse<Boolean>

    /**
     * The only call here with its own response type rather than a Boolean or a list.
     */
    suspend fun performSessionsOperation(request: SessionManageOperationRequest?): ApiResponse<SessionManageOperationResponse>

    /**
     * sourceType is nullable, matching the nullable type taken by
     * SessionManageRepository.setSessionSort.
     */
    suspend fun getSessionsByCharacterId(characterId: Long, sourceType: Int?): ApiResponse<List<SessionInfoVO>>
}
