/*
 * Fetches three trade resources (expire rules, balance and recharge config) with plain GET
 * requests against the API service's base URL and decodes each body into an ApiResponse wrapper.
 * Each method builds its own request, adds an empty map as query parameters and sends it through
 * the shared client from the injected ApiService. Any exception becomes an error ApiResponse, so
 * callers get a result instead of a throw.
 */
package com.galnevex.dalravex.data.shell.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.shell.source.ShellDataSource
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.typeInfo
import shell.model.RechargeConfigResponse
import shell.model.ShellBalanceResponse
import shell.model.ShellExpireRulesResponse

class ShellRemoteDataSourceImpl(
    private val apiService: ApiService
) : BaseRemoteDataSource(), ShellDataSource {

    override suspend fun getShellExpireRules(): ApiResponse<ShellExpireRulesResponse> {
        return try {
            // The map is empty, so the loop below adds no query string; an entry would be appended
            // as key=value, and with Ktor's parameter a null value is skipped.
            val params: Map<String, Any?> = emptyMap()
            val client = apiService.client
            val builder = HttpRequestBuilder()
            // The URL is joined as plain strings, so a baseUrl ending in a slash would produce a
            // doubled slash before trade.
            builder.url(apiService.baseUrl + "/trade/expire/rules")
            for ((key, value) in params) {
                builder.parameter(key, value)
            }
            builder.method = HttpMethod.Get
            // Connection or timeout failures thrown here skip the decode and go to the catch
            // block.
            val response = HttpStatement(builder, client).execute()
            // If the body decodes to null, the cast to a non-null type throws, and that case also
            // ends in the catch block, as do decoding errors.
            response.call.bodyNullable(typeInfo<ApiResponse<ShellExpireRulesResponse>>()) as ApiResponse<ShellExpireRulesResponse>
        } catch (e: Exception) {
            // Any failure is logged and reported as a generic network error
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            // The message is the same fixed text for every failure, so the cause can only be found
            // in the logged stack trace.
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    /**
     * Follows the same request, decode and catch steps as getShellExpireRules, only with the
     * balance path.
     */
    override suspend fun getShellBalance(): ApiResponse<ShellBalanceResponse> {
        return try {
            val params: Map<String, Any?> = emptyMap()
            val client = apiService.client
            val builder = HttpRequestBuilder()
            builder.url(apiService.baseUrl + "/trade/balance")
            for ((key, value) in params) {
                builder.parameter(key, value)
            }
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, client).execute()
            response.call.bodyNullable(typeInfo<ApiResponse<ShellBalanceResponse>>()) as ApiResponse<ShellBalanceResponse>
        } catch (e: Exception) {
            // Any failure is logged and reported as a generic network error
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    /**
     * Same flow again, using the recharge config path and response type.
     */
    override suspend fun getRechargeConfig(): ApiResponse<RechargeConfigResponse> {
        return try {
            val params: Map<String, Any?> = emptyMap()
            val client = apiService.client
            val builder = HttpRequestBuilder()
            builder.url(apiService.baseUrl + "/trade/recharge/config")
            for ((key, value) in params) {
                builder.parameter(key, value)
            }
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, client).execute()
            response.call.bodyNullable(typeInfo<ApiResponse<RechargeConfigResponse>>()) as ApiResponse<RechargeConfigResponse>
        } catch (e: Exception) {
            // Any failure is logged and reported as a generic network error
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

}
