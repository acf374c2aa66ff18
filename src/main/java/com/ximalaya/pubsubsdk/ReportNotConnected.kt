/*
 * Fails an unsubscribe callback with RequestCodes.secondCode and a fixed not-connected message.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.UnsubscribeCallback
import app.codes.RequestCodes

suspend fun reportNotConnected(callback: UnsubscribeCallback) {
    val code: Int = RequestCodes.secondCode
    callback.onFail(code, "连接未建立")
}
