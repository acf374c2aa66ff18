/*
 * Passes a login failure to the callback's onError on the main thread, with the code and message
 * from construction unchanged.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.LoginCallback

internal class OnGetRemoteFailHandler(
    private val service: XmPubSubService,
    private val callback: LoginCallback,
    private val code: Int,
    private val message: String
) {
    suspend fun run() {
        service.runOnMainFor {
            callback.onError(code, message)
        }
    }
}
