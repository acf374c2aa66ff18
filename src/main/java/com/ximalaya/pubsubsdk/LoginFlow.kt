/*
 * Logs in over HTTP and, on success, hands the returned data to the service to build its socket
 * connection. Missing login info and failed requests are reported to the callback through the
 * service's runOnMainFor wrapper.
 */
package com.ximalaya.pubsubsdk

import android.app.Application
import pubsubcallback.LoginCallback
import com.ximalaya.pubsubsdk.http.LoginResponse
import com.ximalaya.pubsubsdk.http.RequestResult
import com.ximalaya.pubsubsdk.model.RtcLoginInfo
import loginapi.LoginRepository
import pubsub.bridge.PubSubLogger

suspend fun loginFlow(loginInfo: RtcLoginInfo, service: XmPubSubService, callback: LoginCallback) {
    val context = loginInfo.context.applicationContext
    // PubSubLogger is initialised only when the application context is an Application instance.
    if (context is Application) {
        PubSubLogger.init(context)
    }
    service.logFor("login:loginInfo=$loginInfo")
    service.loginInfo = loginInfo
    service.setConnection()
    // loginInfo is read back after setConnection. If it is null, the missing-info error is
    // reported and the flow stops.
    val info = service.loginInfo ?: run {
        service.runOnMainFor { reportMissingLoginInfo(callback) }
        return
    }
    val repository = LoginRepository.getInstance(info.context)
    when (val result =
        repository.login(info.appId.toString(), info.userId, info.cookie)) {
        is RequestResult.Success -> {
            // A null response still reaches buildConnection, with null data and userId.
            val response = result.value as LoginResponse?
            service.buildConnection(response?.data, response?.userId, callback)
        }

        else -> service.runOnMainFor { reportLoginError(callback, result) }
    }
}
