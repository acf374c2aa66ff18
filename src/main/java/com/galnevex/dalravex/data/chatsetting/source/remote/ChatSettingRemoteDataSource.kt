/*
 * Declares the suspend remote call that sets the AI upvote switch and returns the remote config
 * response.
 */
package com.galnevex.dalravex.data.chatsetting.source.remote

import com.galnevex.dalravex.data.model.AiUpvoteConfigResponse
import com.galnevex.dalravex.data.model.ApiResponse

interface ChatSettingRemoteDataSource {
    suspend fun updateAiUpvoteConfig(enabled: Boolean): ApiResponse<AiUpvoteConfigResponse>
}
