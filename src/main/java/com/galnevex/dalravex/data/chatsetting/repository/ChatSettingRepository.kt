/*
 * Declares the AI upvote setting call as a Flow of Result wrapping ApiResponse, whose payload is
 * the returned AiUpvoteConfigResponse.
 */
package com.galnevex.dalravex.data.chatsetting.repository

import com.galnevex.dalravex.data.model.AiUpvoteConfigResponse
import com.galnevex.dalravex.data.model.ApiResponse
import kotlinx.coroutines.flow.Flow

interface ChatSettingRepository {

    /**
     * Sends the AI upvote switch; the flag is fixed per call, so a change needs a new flow.
     */
    fun observeShowAiUpvote(show: Boolean): Flow<Result<ApiResponse<AiUpvoteConfigResponse>>>
}
