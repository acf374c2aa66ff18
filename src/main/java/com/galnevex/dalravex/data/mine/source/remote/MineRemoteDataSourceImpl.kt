/*
 * Fetches the current user's info and character lists, and posts abandon and toggle-pin requests,
 * through the shared Ktor client held by ApiService, building each URL by appending a path to its
 * baseUrl. Each method wraps one request in try/catch and decodes the body as an ApiResponse of
 * its payload type. On an exception it logs the stack trace at debug level and returns
 * ApiResponse.error, so callers get a response object instead of a thrown exception. GET methods
 * send their arguments as query parameters, while POST methods send the request object as a JSON
 * body. No state is kept between calls.
 */
package com.galnevex.dalravex.data.mine.source.remote

import app.dalravex.mine.MineApi
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.mine.source.AbandonCharacterRequest
import com.galnevex.dalravex.data.mine.source.AbandonCharacterResponse
import com.galnevex.dalravex.data.mine.source.TogglePinRequest
import com.galnevex.dalravex.data.mine.source.TogglePinResponse
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.MyCharacterListData
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.data.model.VisitorCharacterListData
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
 * Besides apiService the class holds no fields, and none of the BaseRemoteDataSource members are
 * called here.
 */
class MineRemoteDataSourceImpl(private val apiService: ApiService) : BaseRemoteDataSource(), MineApi {

    override suspend fun fetchConfig(): ApiResponse<UserInfo> {
        return try {
            // The map is empty, so the loop adds no query parameters and the request goes to
            // /user/info with no query string.
            val params = emptyMap<String, Any>()
            apiService.client.get(apiService.baseUrl + "/user/info") {
                for ((key, value) in params) {
                    parameter(key, value)
                }
            }.body<ApiResponse<UserInfo>>()
        } catch (e: Exception) {
            // Any failure is logged and turned into a generic error response
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            // Every method returns this same fixed message, so a caller cannot tell from it which
            // request failed or why.
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun fetchCharacters(pageNo: Int, pageSize: Int): ApiResponse<MyCharacterListData> {
        return try {
            // Both values become query parameters, so pageNo=1 and pageSize=20 produce
            // ?pageNo=1&pageSize=20, in mapOf insertion order.
            val params = mapOf(
                "pageNo" to pageNo,
                "pageSize" to pageSize
            )
            apiService.client.get(apiService.baseUrl + "/character/api/my-characters") {
                for ((key, value) in params) {
                    parameter(key, value)
                }
            }.body<ApiResponse<MyCharacterListData>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun fetchPage(userId: Long, pageNo: Int, pageSize: Int): ApiResponse<VisitorCharacterListData> {
        return try {
            // userId is sent with the paging values, so userId=7, pageNo=2 and pageSize=10 produce
            // ?userId=7&pageNo=2&pageSize=10.
            val params = mapOf(
                "userId" to userId,
                "pageNo" to pageNo,
                "pageSize" to pageSize
            )
            apiService.client.get(apiService.baseUrl + "/character/api/visitor/characters") {
                for ((key, value) in params) {
                    parameter(key, value)
                }
            }.body<ApiResponse<VisitorCharacterListData>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun abandonCharacter(request: AbandonCharacterRequest?): ApiResponse<AbandonCharacterResponse> {
        return try {
            apiService.client.post(apiService.baseUrl + "/character/api/abandon") {
                contentType(ContentType.Application.Json)
                // The request is nullable and is passed as Any?, so a null request reaches the
                // client's body handling unchanged.
                setBody<Any?>(request)
            }.body<ApiResponse<AbandonCharacterResponse>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun togglePin(request: TogglePinRequest?): ApiResponse<TogglePinResponse> {
        return try {
            // This POST follows the same JSON-body pattern as abandonCharacter and differs only in
            // its path and response type.
            apiService.client.post(apiService.baseUrl + "/character/api/toggle-pin") {
                contentType(ContentType.Application.Json)
                setBody<Any?>(request)
            }.body<ApiResponse<TogglePinResponse>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }
}
