/*
 * Reports a login timeout to the callback as error code -1 with a fixed message, on the main
 * thread.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.LoginCallback

internal class OnGetLinkTimeOutHandler(
    private val service: XmPubSubService,
    private val callback: LoginCallback
) {
    suspend fun run() {
        service.runOnMainFor {
            callback.onError(
                -1,
                "连接超时"
            )
        }
    }
}
