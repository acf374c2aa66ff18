/*
 * Reports a failed login to the callback. A result that is not a Failure becomes code 0 with an
 * empty message.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.LoginCallback
import com.ximalaya.pubsubsdk.http.RequestResult

fun reportLoginError(callback: LoginCallback, result: RequestResult) {
    val failure = result as? RequestResult.Failure
    callback.onError(failure?.errCode ?: 0, failure?.errMessage ?: "")
}
