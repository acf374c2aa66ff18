/*
 * Sends session-management calls to the backend through the Ktor client held by apiService and
 * returns each reply as an ApiResponse. Each method joins apiService.baseUrl with a fixed path. It
 * posts a JSON body, or sends query parameters for the list lookup, then decodes the reply with
 * body(). Any exception from sending or decoding is caught and logged, and a fixed error
 * ApiResponse is returned, so callers get a failed response instead of a throw. No state is shared
 * beyond apiService, and calls may come in any order.
 */
package com.galnevex.dalravex.data.sessionmanage.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.DeleteSessionRequest
import com.galnevex.dalravex.data.model.PinSessionRequest
import com.galnevex.dalravex.data.model.SessionCommentRequest
import com.galnevex.dalravex.data.model.SessionInfoVO
import com.galnevex.dalravex.data.model.SessionManageOperationRequest
import com.galnevex.dalravex.data.model.SessionManageOperationResponse
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * 会话管理远程数据源实现
 * 使用 Ktor 框架实现 API 调用
 */
class SessionManageRemoteDataSourceImpl(
    private val apiService: ApiService
) : BaseRemoteDataSource(), SessionManageRemoteDataSource {

    override suspend fun pinSession(request: PinSessionRequest?): ApiResponse<Boolean> {
        // Ktor 网络调用实现
        return try {
            apiService.client.post("${apiService.baseUrl}/session/manage/pin") {
                contentType(ContentType.Application.Json)
                // setBody is typed Any? so a nullable request compiles and is passed to the client
                // unchanged.
                setBody<Any?>(request)
            }.body()
        } catch (e: Exception) {
            // The tag is joined to the stack trace with no separator, and this same line appears
            // in every method of the class.
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            // The caller gets only this fixed message; the exception itself goes no further than
            // the debug log.
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun switchSession(sessionId: String?): ApiResponse<Boolean> {
        // Ktor 网络调用实现
        return try {
            // Wraps the bare id in a one-key JSON object such as {"sessionId": "abc"}; a null id
            // still produces the key, with a null value.
            val body = mapOf("sessionId" to sessionId)
            apiService.client.post("${apiService.baseUrl}/session/manage/switch") {
                contentType(ContentType.Application.Json)
                setBody<Any?>(body)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun deleteSession(request: DeleteSessionRequest?): ApiResponse<Boolean> {
        // Ktor 网络调用实现
        return try {
            apiService.client.post("${apiService.baseUrl}/session/manage/delete/session") {
                contentType(ContentType.Application.Json)
                setBody<Any?>(request)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun updateSessionComment(request: SessionCommentRequest?): ApiResponse<Boolean> {
        // Ktor 网络调用实现
        return try {
            apiService.client.post("${apiService.baseUrl}/session/manage/comment") {
                contentType(ContentType.Application.Json)
                setBody<Any?>(request)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    /**
     * body() takes its target type from the declared return, so this reply decodes as
     * SessionManageOperationResponse rather than Boolean.
     */
    override suspend fun performSessionsOperation(request: SessionManageOperationRequest?): ApiResponse<SessionManageOperationResponse> {
        // Ktor 网络调用实现
        return try {
            apiService.client.post("${apiService.baseUrl}/session/operation") {
                contentType(ContentType.Application.Json)
                setBody<Any?>(request)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun getSessionsByCharacterId(
        characterId: Long,
        sourceType: Int?
    ): ApiResponse<List<SessionInfoVO>> {
        // Ktor 网络调用实现
        return try {
            // The map is typed Any so the Long id and the Int source type can share it.
            val params = mutableMapOf<String, Any>("characterId" to characterId)
            // A null sourceType leaves the parameter out entirely: characterId=7 with null gives
            // ?characterId=7, while sourceType=2 gives ?characterId=7&sourceType=2.
            sourceType?.let { params["sourceType"] = it }

            // GET sends no body and no content type, only the query parameters added below.
            apiService.client.get("${apiService.baseUrl}/session/manage/list/by/characterId") {
                params.forEach { (key, value) ->
                    parameter(key, value)
                }
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            // A failed request and a reply that cannot be decoded as a list both end here with the
            // same error response.
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }
}
