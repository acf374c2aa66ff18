/*
 * Passes the error code and message of a RequestResult.Failure to the unsubscribe callback; any
 * other result is reported as code 0 with an empty message.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.http.RequestResult
import pubsubcallback.UnsubscribeCallback

internal fun unsubscribeResultFailure(callback: UnsubscribeCallback, result: RequestResult) {
     callback.onFail(
        (result as? RequestResult.Failure)?.errCode ?: 0,
        (result as? RequestResult.Failure)?.errMessage ?: ""
     )
}
