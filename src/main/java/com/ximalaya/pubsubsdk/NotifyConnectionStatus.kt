/*
 * Dispatches a connection status change to the listeners through the service's runOnMainFor
 * wrapper.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus

suspend fun notifyConnectionStatus(
    service: XmPubSubService,
    connectionStatus: IMConnectionStatus,
    msg: String
) {
    service.runOnMainFor { dispatchConnectionStatus(service, connectionStatus, msg) }
}
