package com.ximalaya.pubsubsdk

import android.app.Application
import callback.LoginCallback
import com.ximalaya.pubsubsdk.http.LoginResponse
import com.ximalaya.pubsubsdk.http.RequestResult
import com.ximalaya.pubsubsdk.model.RtcLoginInfo
import loginapi.LoginRepository
import pubsub.bridge.PubSubLogger

suspend fun loginFlow(loginInfo: RtcLoginInfo, service: XmPubSubService, callback: LoginCallback) {
    val context = loginInfo.context.applicationContext
    // PubSubLogger.init needs an Application; other contexts skip it.
    if (context is Application) {
        PubSubLogger.init(context)
    }
    log(service, "login:loginInfo=$loginInfo")
    setLoginInfo(service, loginInfo)
    openConnection(service)
    // Re-read after setLoginInfo and openConnection; if still null, report on main and stop.
    val info = service.loginInfo ?: run {
        runOnMain(service) { reportMissingLoginInfo(callback) }
        return
    }
    val repository = LoginRepository.getInstance(info.context)
    when (val result =
        repository.login(info.appId.toString(), info.userId, info.cookie)) {
        is RequestResult.Success -> {
            // A null response passes null data and userId on.
            val response = result.value as LoginResponse?
            buildConnection(service, response?.data, response?.userId, callback)
        }

        else -> runOnMain(service) { reportLoginError(callback, result) }
    }
}
