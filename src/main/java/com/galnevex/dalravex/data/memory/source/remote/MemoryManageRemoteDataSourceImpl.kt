/*
 * Wraps the memory-management HTTP endpoints behind MemoryManageDataSource. Every method follows
 * the same path: it builds a map of string keys to string values from its arguments, POSTs it as a
 * JSON body to a path under apiService.baseUrl through the shared client, and decodes the response
 * body into an ApiResponse of the method's declared type. Any Exception thrown while sending the
 * request or decoding the body is caught and logged, then turned into ApiResponse.error with one
 * fixed message. No state is kept between calls beyond apiService, so the methods can be called in
 * any order.
 */
package com.galnevex.dalravex.data.memory.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.MarkReadMemory
import com.galnevex.dalravex.data.model.MemoryDetail
import com.galnevex.dalravex.data.model.MemoryListDetail
import com.galnevex.dalravex.data.model.MemoryManagementDetail
import com.galnevex.dalravex.data.model.QueryUnreadMemory
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * The client and the base URL both come from apiService, and each call builds its full endpoint
 * URL from baseUrl again.
 */
class MemoryManageRemoteDataSourceImpl(private val apiService: ApiService): BaseRemoteDataSource(), MemoryManageDataSource {

    /**
     * memoryTime is sent exactly as given, with no parsing or format check here.
     */
    override suspend fun mergeMemory(sessionId: String, memoryTime: String): ApiResponse<Boolean> =
        try {
            val params = mapOf(
                "sessionId" to sessionId,
                "memoryTime" to memoryTime
            )
            apiService.client.post("${apiService.baseUrl}/memory/optimize/merge") {
                // The JSON content type tells the client's content negotiation to serialize the
                // map below as a JSON object.
                contentType(ContentType.Application.Json)
                setBody<Any>(params)
            }.body()
        } catch (e: Exception) {
            // The stack trace is appended straight after a fixed prefix with no separator, and the
            // failure is then returned as a value instead of being rethrown.
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }

    /**
     * The Boolean result comes only from the decoded response body. Nothing on this side confirms
     * that the memory was removed.
     */
    override suspend fun deleteMemory(sessionId: String, memoryId: Long): ApiResponse<Boolean> =
        try {
            // memoryId is converted to text, so 42L is sent as "42" and every value in the map
            // stays a String.
            val params = mapOf(
                "sessionId" to sessionId,
                "memoryId" to memoryId.toString()
            )
            apiService.client.post("${apiService.baseUrl}/memory/delete") {
                contentType(ContentType.Application.Json)
                setBody<Any>(params)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }

    override suspend fun updateMemory(
        sessionId: String,
        memoryId: Long,
        content: String?,
        isImportant: Boolean?
    ): ApiResponse<Boolean> =
        try {

            // Only the fields given are sent. For example, content "  " with isImportant false
            // sends sessionId, memoryId and isImportant "false", and leaves content out.
            val params = mutableMapOf<String, String>().apply {
                put("sessionId", sessionId)
                put("memoryId", memoryId.toString())

                // Null, empty and whitespace-only content are all left out, so this call cannot
                // set the content to blank.
                if (!content.isNullOrBlank()) {
                    put("content", content)
                }

                // A null flag leaves the key out. true and false are sent as the strings "true"
                // and "false".
                isImportant?.let {
                    put("isImportant", it.toString())
                }
            }
            apiService.client.post("${apiService.baseUrl}/memory/update") {
                contentType(ContentType.Application.Json)
                setBody<Any>(params)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }

    override suspend fun getMemoryManagementDetail(sessionId: String): ApiResponse<MemoryManagementDetail> =
        try {
            // Only the session is sent, because the detail covers the whole session rather than
            // one memory.
            val params = mapOf("sessionId" to sessionId)
            apiService.client.post("${apiService.baseUrl}/memory/management-detail") {
                contentType(ContentType.Application.Json)
                setBody<Any>(params)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }

    override suspend fun getMemoryDetail(sessionId: String, memoryId: Long): ApiResponse<MemoryDetail> =
        try {
            // The request body matches deleteMemory's, but the response is decoded as MemoryDetail
            // instead of Boolean.
            val params = mapOf(
                "sessionId" to sessionId,
                "memoryId" to memoryId.toString()
            )
            apiService.client.post("${apiService.baseUrl}/memory/detail") {
                contentType(ContentType.Application.Json)
                setBody<Any>(params)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }

    override suspend fun getMemoryList(sessionId: String,
                                       pageNo: Int,
                                       pageSize: Int): ApiResponse<MemoryListDetail> =
        try {
            // Page values are passed through without a range check, so pageNo 1 with pageSize 20
            // is sent as "1" and "20". Any limits are left to the server.
            val params = mapOf(
                "sessionId" to sessionId,
                "pageNo" to pageNo.toString(),
                "pageSize" to pageSize.toString()
            )
            apiService.client.post("${apiService.baseUrl}/memory/list") {
                contentType(ContentType.Application.Json)
                setBody<Any>(params)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }

    override suspend fun markMemoryRead(sessionId: String): ApiResponse<MarkReadMemory> =
        try {
            // Only the session id is sent, so the request names no single memory.
            val params = mapOf("sessionId" to sessionId)
            apiService.client.post("${apiService.baseUrl}/memory/mark-read") {
                contentType(ContentType.Application.Json)
                setBody<Any>(params)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }

    override suspend fun getUnreadMemoryCount(sessionId: String): ApiResponse<QueryUnreadMemory> =
        try {
            // The unread count comes back wrapped in QueryUnreadMemory rather than as a bare
            // number.
            val params = mapOf("sessionId" to sessionId)
            apiService.client.post("${apiService.baseUrl}/memory/unread") {
                contentType(ContentType.Application.Json)
                setBody<Any>(params)
            }.body()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
}
