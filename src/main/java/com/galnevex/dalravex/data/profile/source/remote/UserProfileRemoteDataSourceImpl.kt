/*
 * Sends a profile edit to the server as a JSON POST and decodes the reply. The three arguments are
 * packed into a serializable request body. A Ktor request is then built against the API base URL
 * and run on the client held by ApiService. The response body is parsed as ApiResponse<Unit>.
 */
package com.galnevex.dalravex.data.profile.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import remote.UserProfileRemoteDataSource

class UserProfileRemoteDataSourceImpl(private val apiService: ApiService) : UserProfileRemoteDataSource {
    override suspend fun updateUserProfile(
        nickname: String?,
        gender: Int?,
        avatar: String?
    ): ApiResponse<Unit> {
        val request = UserProfileUpdateRequest(
            nickname = nickname,
            gender = gender,
            avatar = avatar
        )
        val client = apiService.client
        val builder = HttpRequestBuilder()
        builder.url("${apiService.baseUrl}/user/info/edit")
        builder.contentType(ContentType.Application.Json)
        // The body is typed as Any, so the client's content negotiation must be able to serialize
        // UserProfileUpdateRequest to JSON.
        builder.setBody<Any>(request)
        builder.method = HttpMethod.Post
        val response = HttpStatement(builder, client).execute()
        return response.body<ApiResponse<Unit>>()
    }
}
