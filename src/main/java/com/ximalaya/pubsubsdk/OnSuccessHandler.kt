/*
 * Reports a successful login to the callback on the main thread, then asks the service to register
 * its network receiver.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.LoginCallback

internal class OnSuccessHandler(
    private val service: XmPubSubService,
    private val callback: LoginCallback
) {
    suspend fun run() {
        service.runOnMainFor {
            callback.onSuccess()
        }
        service.registerNetworkReceiverFor()
    }
}
