/*
 * Fetches role data over HTTP with the shared client and base URL from ApiService, and returns it
 * wrapped in ApiResponse. There are two GET lookups by one character id and one JSON POST for a
 * list of ids. Each method decodes the response body straight into the expected ApiResponse type.
 * Any exception while sending or decoding is logged with its stack trace, and the caller gets an
 * error response with a fixed message instead.
 */
package com.galnevex.dalravex.data.role.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.RoleInfo
import com.galnevex.dalravex.data.model.RoleInfoDetail
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class RoleInfoRemoteDataSourceImpl(private val apiService: ApiService) : BaseRemoteDataSource(),
    RoleRemoteDataSource {
    override suspend fun getRoleInfo(characterId: Long): ApiResponse<RoleInfo> {
        return try {
            // The id goes into the query as a decimal string, so an id of 42 is sent as
            // characterId=42.
            val params =
                mapOf("characterId" to characterId.toString())
            val response = apiService.client.get("${apiService.baseUrl}/character/api/query") {
                params.forEach { (key, value) -> parameter(key, value) }
            }
            // A body that does not match ApiResponse<RoleInfo> throws here and ends in the catch
            // below.
            response.body<ApiResponse<RoleInfo>>()
        } catch (e: Exception) {
            // Any request or parsing failure is logged and mapped to an error response
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
    }

    override suspend fun batchGetRoleInfo(characterIds: List<Long>): ApiResponse<List<RoleInfo>> {
        return try {
            val response = apiService.client.post("${apiService.baseUrl}/character/api/batch") {
                // The body is JSON, so the ids travel in the request body rather than the URL; an
                // empty list is still posted.
                contentType(ContentType.Application.Json)
                setBody<Any>(BatchRoleInfoRequest(characterIds = characterIds))
            }
            response.body<ApiResponse<List<RoleInfo>>>()
        } catch (e: Exception) {
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
    }

    override suspend fun getRoleInfoDetail(characterId: Long): ApiResponse<RoleInfoDetail> {
        return try {
            // This sets the same query parameter as getRoleInfo, just without the intermediate
            // map.
            val response = apiService.client.get("${apiService.baseUrl}/character/api/detail") {
                parameter("characterId", characterId.toString())
            }
            response.body<ApiResponse<RoleInfoDetail>>()
        } catch (e: Exception) {
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
    }
}
