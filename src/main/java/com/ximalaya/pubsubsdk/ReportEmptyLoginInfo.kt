package com.ximalaya.pubsubsdk

import callback.SubscribeCallback
import error.ErrorCodes

/**
 * Reports the empty-login-info error code to the subscribe callback's failure path.
 */
suspend fun reportEmptyLoginInfo(callback: SubscribeCallback) {
    val code: Int = ErrorCodes.emptyLoginInfo()
    callback.onFail(code, "登录信息为空")
}
