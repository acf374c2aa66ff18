/*
 * Declares session-management actions for the UI. Each is a Flow of Result around an ApiResponse
 * of Boolean, except the per-character listing, which yields SessionInfoVO rows. Delete, pin and
 * comment take typed request objects, while the listing and observeSession take plain ids.
 */
package com.galnevex.dalravex.data.sessionmanage.repository

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.DeleteSessionRequest
import com.galnevex.dalravex.data.model.PinSessionRequest
import com.galnevex.dalravex.data.model.SessionCommentRequest
import com.galnevex.dalravex.data.model.SessionInfoVO
import kotlinx.coroutines.flow.Flow

interface SessionManageRepository {
    fun deleteSession(request: DeleteSessionRequest): Flow<Result<ApiResponse<Boolean>>>

    fun pinSession(request: PinSessionRequest): Flow<Result<ApiResponse<Boolean>>>

    fun commentSession(request: SessionCommentRequest): Flow<Result<ApiResponse<Boolean>>>

    /**
     * The sessions of one character; a null type sends no sourceType.
     */
    fun setSessionSort(characterId: Long, type: Int?): Flow<Result<ApiResponse<List<SessionInfoVO>>>>

    /**
     * Makes this session the active one.
     */
    fun observeSession(sessionId: String): Flow<Result<ApiResponse<Boolean>>>
}
