/*
 * Passes a login error to the callback's onError on the main thread, using the code and message
 * given at construction.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.LoginCallback

internal class OnGetLocalErrorHandler(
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
