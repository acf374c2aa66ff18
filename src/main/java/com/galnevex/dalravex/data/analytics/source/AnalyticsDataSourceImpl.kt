/*
 * Requests the device channel report with a GET to the API's base URL. It decodes the response
 * body as an ApiResponse with no payload, using the shared Ktor client from ApiService.
 */
package com.galnevex.dalravex.data.analytics.source

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

/**
 * Analytics data source implementation using Ktor client
 */
class AnalyticsDataSourceImpl(
    private val apiService: ApiService,
) : DeviceInfoSource{

    override suspend fun fetchDeviceInfo(): ApiResponse<Unit> {
        val params = emptyMap<String, Any?>()
        val client = apiService.client
        val builder = HttpRequestBuilder()
        builder.url(apiService.baseUrl + "/meta/report/channel/device")
        // The parameter map is empty, so this loop adds no query parameters.
        for ((key, value) in params) {
            builder.parameter(key, value)
        }
        builder.method = HttpMethod.Get
        return HttpStatement(builder, client).execute().body()
    }

}
