/*
 * Performs the share-content GET request with the Ktor client held by ApiService and decodes the
 * reply into an ApiResponse. The URL comes from the service's base URL, and characterId is added
 * as a query parameter. Errors are not thrown to the caller: they are logged and returned as an
 * error ApiResponse.
 */
package com.galnevex.dalravex.data.share.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.ShareContentResponse
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

internal class ShareRemoteDataSourceImpl(
    private val apiService: ApiService
) : BaseRemoteDataSource(), ShareRemoteDataSource {

    override suspend fun getShareContent(characterId: Long): ApiResponse<ShareContentResponse> {
        return try {
            val params = mapOf("characterId" to characterId)
            val client = apiService.client
            val builder = HttpRequestBuilder()
            // The path is joined to baseUrl by plain string concatenation, so a baseUrl ending in
            // a slash would produce a double slash.
            builder.url(apiService.baseUrl + "/content/share")
            // Each map entry becomes one query parameter, so characterId 42 yields a request to
            // .../content/share?characterId=42.
            for ((key, value) in params) {
                builder.parameter(key, value)
            }
            builder.method = HttpMethod.Get
            HttpStatement(builder, client).execute().body<ApiResponse<ShareContentResponse>>()
        } catch (e: Exception) {
            // Any request or parsing failure is logged and turned into an error response
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "网络请求失败")
        }
    }
}
