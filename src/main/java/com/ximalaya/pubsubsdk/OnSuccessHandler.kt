package com.ximalaya.pubsubsdk

import callback.HttpClient2

internal class OnSuccessHandler(
    private val service: XmPubSubService,
    private val callback: HttpClient2
) {
    suspend fun run() {
        service.runOnMainFor {
            callback.onSuccess()
        }
        // The network receiver is registered only on this success path.
        service.registerNetworkReceiverFor()
    }
}
