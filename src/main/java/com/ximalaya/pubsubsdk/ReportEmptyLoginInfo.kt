/*
 * Fails a subscribe callback with RequestCodes.thirdCode and a fixed empty-login-info message.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.SubscribeCallback
import app.codes.RequestCodes

suspend fun reportEmptyLoginInfo(callback: SubscribeCallback) {
    val code: Int = RequestCodes.thirdCode
    callback.onFail(code, "登录信息为空")
}
