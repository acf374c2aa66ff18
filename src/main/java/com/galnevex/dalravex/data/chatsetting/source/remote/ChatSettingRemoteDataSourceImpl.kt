/*
 * Sends the AI upvote enabled flag to the server as a JSON POST and returns the parsed reply. Any
 * exception from sending or parsing is caught, logged and turned into an error response, so
 * callers get a value instead of a throw.
 */
package com.galnevex.dalravex.data.chatsetting.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.AiUpvoteConfigRequest
import com.galnevex.dalravex.data.model.AiUpvoteConfigResponse
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class ChatSettingRemoteDataSourceImpl(
    private val apiService: ApiService
) : BaseRemoteDataSource(), ChatSettingRemoteDataSource {

    /**
     * 更新AI点赞配置
     */
    override suspend fun updateAiUpvoteConfig(enabled: Boolean): ApiResponse<AiUpvoteConfigResponse> =
        try {
            val request = AiUpvoteConfigRequest(enabled)
            // The endpoint path is appended to the service's base URL, and the reply body is read
            // as ApiResponse<AiUpvoteConfigResponse>.
            apiService.client.post("${apiService.baseUrl}/user/ai-config/upvote/config") {
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }.body<ApiResponse<AiUpvoteConfigResponse>>()
        } catch (e: Exception) {
            // Logs the full stack trace at debug level.
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
}
