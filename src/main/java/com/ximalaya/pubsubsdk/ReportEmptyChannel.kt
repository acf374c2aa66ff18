/*
 * Fails an unsubscribe callback with RequestCodes.firstCode and a fixed empty-channel message.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.UnsubscribeCallback
import app.codes.RequestCodes

suspend fun reportEmptyChannel(callback: UnsubscribeCallback) {
    val code: Int = RequestCodes.firstCode
    callback.onFail(code, "channel不能为空")
}
