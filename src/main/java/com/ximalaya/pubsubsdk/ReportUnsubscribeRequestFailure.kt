/*
 * Reports a failed unsubscribe request, with a RequestResult.Failure supplying its errCode and
 * errMessage to onFail.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.http.RequestResult
import pubsubcallback.UnsubscribeCallback

suspend fun reportUnsubscribeRequestFailure(callback: UnsubscribeCallback, result: RequestResult) {
    // Any other result gives code 0 and an empty message.
    val code: Int =
        if (result is RequestResult.Failure) (result as RequestResult.Failure).errCode else 0
    val msg: String =
        if (result is RequestResult.Failure) (result as RequestResult.Failure).errMessage else ""
    callback.onFail(code, msg)
}
