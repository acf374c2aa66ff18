package com.ximalaya.pubsubsdk

import callback.UnsubscribeCallback
import error.ErrorCodes

/**
 * Reports the empty-channel error code to the unsubscribe callback's failure path.
 */
suspend fun reportEmptyChannel(callback: UnsubscribeCallback) {
    val code: Int = ErrorCodes.emptyChannel()
    callback.onFail(code, "channel不能为空")
}
