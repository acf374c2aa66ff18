package com.ximalaya.pubsubsdk

import callback.UnsubscribeCallback
import error.ErrorCodes

/**
 * Reports the empty-topic error code to the unsubscribe callback's failure path.
 */
suspend fun reportEmptyTopic(callback: UnsubscribeCallback) {
    val code: Int = ErrorCodes.emptyTopic()
    callback.onFail(code, "topic不能为空")
}
