/*
 * Calls the model endpoints through the shared Ktor client: a JSON POST carrying
 * UpdateLLMModelRequest switches a session's model, and a GET with sessionId as a query parameter
 * lists the models. Any Exception thrown while sending the request or decoding the body is logged
 * with its stack trace and turned into an error ApiResponse, so it never reaches the caller.
 */
package com.galnevex.dalravex.data.altarex.source

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.AltaRexModel
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.UpdateLLMModelRequest
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class AltaRexModelRemoteDataSourceImpl(private val apiService: ApiService) : BaseRemoteDataSource(), AltaRexSource {

    override suspend fun sendMessage(sessionId: String, llmId: String): ApiResponse<Unit> =
        try {
            apiService.client.post(apiService.baseUrl + "/llm/update") {
                contentType(ContentType.Application.Json)
                setBody(UpdateLLMModelRequest(sessionId, llmId))
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }

    /**
     * Uses the same pattern as sendMessage. body() decodes the response into an ApiResponse of
     * List<AltaRexModel>, and a decoding failure also ends up in the catch below.
     */
    override suspend fun fetchHistory(sessionId: String): ApiResponse<List<AltaRexModel>> =
        try {
            apiService.client.get(apiService.baseUrl + "/llm/list") {
                parameter("sessionId", sessionId)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
}
