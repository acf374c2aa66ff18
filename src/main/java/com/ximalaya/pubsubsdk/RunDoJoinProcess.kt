/*
 * Runs the join step on the service's current connection and reports the outcome to the join
 * callback.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.http.RequestResult
import com.ximalaya.pubsubsdk.socketconn.ConnectionApi
import login.JoinCallback

suspend fun runDoJoinProcess(service: XmPubSubService, joinCallback: JoinCallback) {
    // Returns without calling either callback when the connection or the login info is absent.
    val connection = service.connection ?: return
    val loginInfo = service.loginInfo ?: return
    val result = ConnectionApi.doJoinProcess(connection, loginInfo)
    // Only a Success carrying true counts. A Success with false or null goes to onFail with code 0
    // and an empty message.
    if (result is RequestResult.Success && result.value == true) {
        joinCallback.onSuccess()
    } else {
        val failure = result as? RequestResult.Failure
        joinCallback.onFail(failure?.errCode ?: 0, failure?.errMessage ?: "")
    }
}
