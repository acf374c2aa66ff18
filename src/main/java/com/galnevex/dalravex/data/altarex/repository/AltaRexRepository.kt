/*
 * Declares the model calls of a session as Flows of Result wrapping ApiResponse, so a collector
 * handles both a Result failure and the status inside the ApiResponse.
 */
package com.galnevex.dalravex.data.altarex.repository

import com.galnevex.dalravex.data.model.AltaRexModel
import com.galnevex.dalravex.data.model.ApiResponse
import kotlinx.coroutines.flow.Flow

interface AltaRexRepository {
    /**
     * The chat models of the session.
     */
    fun observeSessions(sessionId: String): Flow<Result<ApiResponse<List<AltaRexModel>>>>

    /**
     * Switches the session to the model modelId.
     */
    fun observeReply(sessionId: String, modelId: String): Flow<Result<ApiResponse<Unit>>>
}
