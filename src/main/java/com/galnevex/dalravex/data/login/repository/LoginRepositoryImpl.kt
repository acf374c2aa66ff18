/*
 * Runs each remote login call inside a request block and keeps local user data and the crash
 * reporter's user id in step with it. Logout and account cancellation throw on failure before they
 * clear local login state and blank the id. Phone login saves the user and token only when the
 * call succeeds with data, and token refresh stores the new token and expiry. Other calls return
 * the response unchanged.
 */
package com.galnevex.dalravex.data.login.repository

import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.utils.CrashReporter
import com.galnevex.dalravex.data.login.source.remote.LoginRemoteDataSource
import userdata.UserLocalDataSource

/**
 * 登录仓库实现
 */
class LoginRepositoryImpl(
    private val remoteDataSource: LoginRemoteDataSource,
    private val userLocalDataSource: UserLocalDataSource
) : BaseRepository(), LoginRepository {

    override fun observeLoginState() = request {
        val response = remoteDataSource.logout()
        if (!response.isSuccess()) {
            // Throwing here skips the local clearing below, so a failed remote logout leaves the
            // stored login in place.
            throw Exception(response.msg ?: "退出登录失败")
        }

        // 清除本地用户信息
        userLocalDataSource.clearLoginState()

        // 清除用户标识信息
        CrashReporter.instance.setUserId("")
    }

    override fun loginByPhone(
        phone: String,
        code: String,
        smsId: String
    ) = request {
        // 调用远程数据源的loginByPhone方法
        val response = remoteDataSource.loginWithVerificationCode(phone, code, smsId)
        
        // 如果登录成功，保存用户信息和Token
        if (response.isSuccess() && response.data != null) {
            val userInfo = response.data
            // 保存用户信息和Token到本地
            val token = userInfo.token ?: ""
            // The login is saved only when the call succeeds with data, yet the response goes back
            // to the caller either way.
            userLocalDataSource.saveUserLogin(userInfo, token)
            
            // 设置用户标识信息
            CrashReporter.instance.setUserId(userInfo.userId.toString())
        }
        
        // 直接返回原始响应
        response
    }

    override fun observeCurrentUser() = request {
        val response = remoteDataSource.refreshToken()
        // Either a failed status or an empty payload throws, so the token update only runs with
        // refreshed data.
        if (!response.isSuccess() || response.data == null) {
            throw Exception(response.msg ?: "刷新token失败")
        }

        // 保存新的Token及过期时间
        userLocalDataSource.updateToken(response.data.token, response.data.expireTime)
        response.data
    }

    override fun requestVerificationCode(phone: String) = request {
        // 调用远程数据源的sendVerificationCode方法
        val response = remoteDataSource.sendVerificationCode(phone)
            return@request response
        }

    override fun checkAccount(phone: String
    ) = request {
        // The phone number is passed to the invite-code check, and its response is returned as is.
        remoteDataSource.verifyInviteCode(phone)
    }

    override fun observeLoginConfig() = request {
        val response = remoteDataSource.cancelAccount()
        if (!response.isSuccess()) {
            // As with logout, a failed cancellation throws before any local state is cleared.
            throw Exception(response.msg ?: "注销账号失败")
        }

        // 清除本地用户信息
        userLocalDataSource.clearLoginState()

        // 清除用户标识信息
        CrashReporter.instance.setUserId("")
    }


}
