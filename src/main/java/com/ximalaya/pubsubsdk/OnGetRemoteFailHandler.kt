package com.ximalaya.pubsubsdk

import callback.HttpClient2

internal class OnGetRemoteFailHandler(
    private val service: XmPubSubService,
    private val callback: HttpClient2,
    private val code: Int,
    private val message: String
) {
    suspend fun run() {
        service.runOnMainFor {
            // The remote code and message reach the callback exactly as given.
            callback.onError(code, message)
        }
    }
}
