package com.ximalaya.pubsubsdk

import callback.UnsubscribeCallback
import error.ErrorCodes

/**
 * Reports the not-connected error code to the unsubscribe callback's failure path.
 */
suspend fun reportNotConnected(callback: UnsubscribeCallback) {
    val code: Int = ErrorCodes.notConnected()
    callback.onFail(code, "连接未建立")
}
