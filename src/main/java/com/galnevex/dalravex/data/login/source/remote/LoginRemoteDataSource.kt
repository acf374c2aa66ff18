/*
 * Declares the suspend login calls, each returning an ApiResponse. They send a code to a phone,
 * log in with a code and an invite code to get UserInfo, refresh the token, check an invite code
 * as a Boolean, and cancel the account or log out with no payload.
 */
package com.galnevex.dalravex.data.login.source.remote

import com.galnevex.dalravex.data.login.repository.TokenResponse
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.UserInfo

/**
 * 登录相关的远程数据源
 */
interface LoginRemoteDataSource {
    suspend fun sendVerificationCode(phone: String): ApiResponse<Unit>

    suspend fun loginWithVerificationCode(phone: String, verifyCode: String, inviteCode: String): ApiResponse<UserInfo>

    suspend fun cancelAccount(): ApiResponse<Unit>

    suspend fun refreshToken(): ApiResponse<TokenResponse>

    suspend fun verifyInviteCode(inviteCode: String): ApiResponse<Boolean>

    suspend fun logout(): ApiResponse<Unit>
}
