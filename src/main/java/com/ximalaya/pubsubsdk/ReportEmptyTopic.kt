/*
 * Fails an unsubscribe callback with RequestCodes.fourthCode and a fixed empty-topic message.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.UnsubscribeCallback
import app.codes.RequestCodes

suspend fun reportEmptyTopic(callback: UnsubscribeCallback) {
    val code: Int = RequestCodes.fourthCode
    callback.onFail(code, "topic不能为空")
}
