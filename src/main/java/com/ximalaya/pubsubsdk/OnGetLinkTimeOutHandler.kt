package com.ximalaya.pubsubsdk

import callback.HttpClient2

internal class OnGetLinkTimeOutHandler(
    private val service: XmPubSubService,
    private val callback: HttpClient2
) {
    suspend fun run() {
        service.runOnMainFor {
            // A timeout is always reported with the fixed code -1.
            callback.onError(
                -1,
                "连接超时"
            )
        }
    }
}
