/*
 * Fetches the settings list with a GET to the static settings path under apiService.baseUrl and
 * wraps the outcome in a Result. The request is built by hand on apiService.client, then run as an
 * HttpStatement. The body is decoded as an ApiResponse holding a Setting list.
 */
package com.galnevex.dalravex.data.setting.source

import android.util.Log
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.Setting
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

class SettingRemoteDataSourceImpl(
    private val apiService: ApiService
) : BaseRemoteDataSource(), SettingSecondarySource {

    override suspend fun clearCache(): Result<List<Setting>> {
        return try {
            // Empty, so the loop adds nothing; Ktor's parameter skips entries whose value is null.
            val queryParams = emptyMap<String, Any?>()
            val client = apiService.client
            val builder = HttpRequestBuilder()
            builder.url(apiService.baseUrl + "/user/static/settings")
            for ((key, value) in queryParams) {
                builder.parameter(key, value)
            }
            builder.method = HttpMethod.Get
            val httpResponse = HttpStatement(builder, client).execute()
            val response = httpResponse.call.body<ApiResponse<List<Setting>>>()
            // A success code with null data still becomes a failure carrying the code and message.
            if (response.isSuccess() && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Throwable("查询设置列表失败: (${response.code}) ${response.msg}"))
            }
        } catch (e: Exception) {
            // Network, HTTP and decoding exceptions are logged with their stack trace and returned
            // as a failure instead of being rethrown.
            LogModule.Setting.error("查询设置列表失败: ${Log.getStackTraceString(e)}")
            Result.failure(e)
        }
    }
}
