/*
 * Sends identity setting requests through the shared Ktor client held by ApiService and decodes
 * each reply into ApiResponse. A query is a GET that carries the id as a query parameter. An
 * update builds an IdentityUpdateRequest and POSTs it as JSON. Both methods build their URL by
 * appending a fixed path to apiService.baseUrl and return ApiResponse.error in place of throwing,
 * so callers see a failure only through the response.
 */
package com.galnevex.dalravex.data.identity.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import identity.model.IdentitySettingDto
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class IdentityRemoteDataSourceImpl(
    private val apiService: ApiService,
) : BaseRemoteDataSource(), IdentityRemoteSource {

    override suspend fun queryIdentitySetting(id: Long): ApiResponse<IdentitySettingDto> {
        return try {
            val params = mapOf("id" to id)
            apiService.client.get(apiService.baseUrl + "/identity/query/special/setting") {
                // Each map entry becomes one query parameter, so an id of 5 adds id=5 to the URL.
                params.forEach { (key, value) -> parameter(key, value) }
            }.body<ApiResponse<IdentitySettingDto>>()
        } catch (e: Exception) {
            // Any request failure is logged and mapped to a generic error response
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun updateIdentitySetting(
        id: Long,
        name: String,
        gender: Int?,
        avatar: String?,
        desc: String?
    ): ApiResponse<Unit> {
        val request = IdentityUpdateRequest(
            id = id,
            name = name,
            gender = gender,
            avatar = avatar,
            desc = desc,
        )
        return try {
            apiService.client.post(apiService.baseUrl + "/identity/update/setting") {
                contentType(ContentType.Application.Json)
                // The JSON content type set just above tells the client to encode the request as
                // JSON.
                setBody<Any>(request)
            }.body<ApiResponse<Unit>>()
        } catch (e: Exception) {
            // Any request failure is logged and mapped to a generic error response
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }
}
