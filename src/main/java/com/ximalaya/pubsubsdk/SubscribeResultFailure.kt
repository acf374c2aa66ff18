/*
 * Passes the error code and message of a RequestResult.Failure to the subscribe callback; any
 * other result is reported as code 0 with an empty message.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.http.RequestResult
import pubsubcallback.SubscribeCallback

internal fun subscribeResultFailure(callback: SubscribeCallback, result: RequestResult) {
     callback.onFail(
        (result as? RequestResult.Failure)?.errCode ?: 0,
        (result as? RequestResult.Failure)?.errMessage ?: ""
     )
}
