/*
 * Declares the login calls. The state, current user and config Flows carry a bare Result, with the
 * current user as a TokenResponse. The phone calls (code request, login returning UserInfo, and
 * account check returning a Boolean) wrap an ApiResponse inside the Result.
 */
package com.galnevex.dalravex.data.login.repository

import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.UserInfo
import kotlinx.coroutines.flow.Flow

/**
 * Every operation returns a Flow, and results arrive by collecting it.
 */
interface LoginRepository {
    fun observeLoginState(): Flow<Result<Unit>>

    fun observeCurrentUser(): Flow<Result<TokenResponse>>

    fun observeLoginConfig(): Flow<Result<Unit>>

    fun requestVerificationCode(phone: String): Flow<Result<ApiResponse<Unit>>>

    fun loginByPhone(phone: String, code: String, smsId: String): Flow<Result<ApiResponse<UserInfo>>>

    fun checkAccount(phone: String): Flow<Result<ApiResponse<Boolean>>>
}
