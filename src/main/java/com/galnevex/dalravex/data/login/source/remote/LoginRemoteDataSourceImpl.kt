/*
 * Wraps six login and account endpoints as suspend calls on the Ktor client held by apiService.
 * Each method appends a path to apiService.baseUrl, sends a GET or POST, and decodes the body into
 * an ApiResponse of the expected payload type. Any Exception thrown while sending or decoding is
 * caught, its stack trace goes to the network log, and an error ApiResponse with a fixed message
 * is returned in its place, so callers check the response rather than catch Exceptions.
 */
package com.galnevex.dalravex.data.login.source.remote

import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.login.repository.TokenResponse
import com.galnevex.dalravex.data.login.repository.VerificationCodeLoginRequest
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import com.galnevex.dalravex.utils.encrypt
import com.galnevex.dalravex.utils.log.LogModule
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class LoginRemoteDataSourceImpl(private val apiService: ApiService) : BaseRemoteDataSource(),
    LoginRemoteDataSource {

    override suspend fun sendVerificationCode(phone: String): ApiResponse<Unit> {
        return try {
            // The phone number is passed through encrypt before it becomes a query parameter,
            // while verifyInviteCode sends its code unchanged.
            val parameters = mapOf("phone" to phone.encrypt())
            apiService.client.get(apiService.baseUrl + "/sms/code") {
                // Each map entry becomes one query parameter on the GET URL.
                parameters.forEach { (key, value) -> parameter(key, value) }
            }.body<ApiResponse<Unit>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            // Every method uses this same fallback: the failure is logged and an error response is
            // returned instead of rethrown.
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun loginWithVerificationCode(
        phone: String,
        verifyCode: String,
        inviteCode: String
    ): ApiResponse<UserInfo> {

        return try {
            // Only the phone is encrypted here; the verification code and invite code go into the
            // body as given.
            val request = VerificationCodeLoginRequest(
                phone = phone.encrypt(),
                code = verifyCode,
                inviteCode = inviteCode
            )
            apiService.client.post(apiService.baseUrl + "/sms/login") {
                // The JSON content type tells the client how to serialize the request object.
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }.body<ApiResponse<UserInfo>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }


    override suspend fun cancelAccount(): ApiResponse<Unit> {
        return try {
            apiService.client.post(apiService.baseUrl + "/user/cancel") {
                contentType(ContentType.Application.Json)
                // Unit is set as the body, so the request carries no data of its own; refreshToken
                // and logout build their requests the same way.
                setBody<Any>(Unit)
            }.body<ApiResponse<Unit>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    /**
     * The new token arrives as the ApiResponse payload; this method does not store it.
     */
    override suspend fun refreshToken(): ApiResponse<TokenResponse> {
        return try {
            apiService.client.post(apiService.baseUrl + "/token/refresh") {
                contentType(ContentType.Application.Json)
                setBody<Any>(Unit)
            }.body<ApiResponse<TokenResponse>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    /**
     * Returns the server's Boolean verdict on the invite code; a network or decoding failure gives
     * an error response, not false.
     */
    override suspend fun verifyInviteCode(inviteCode: String): ApiResponse<Boolean> {
        return try {
            val parameters = mapOf("code" to inviteCode)
            apiService.client.get(apiService.baseUrl + "/user/invite/code/check") {
                parameters.forEach { (key, value) -> parameter(key, value) }
            }.body<ApiResponse<Boolean>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }

    override suspend fun logout(): ApiResponse<Unit> {
        return try {
            apiService.client.post(apiService.baseUrl + "//logout") {
                contentType(ContentType.Application.Json)
                setBody<Any>(Unit)
            }.body<ApiResponse<Unit>>()
        } catch (e: Exception) {
            LogModule.Network.debug("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error(message = "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")
        }
    }
}
