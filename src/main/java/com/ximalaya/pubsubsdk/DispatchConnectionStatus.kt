/*
 * Forwards one IM connection status change to every registered status listener, converting it to
 * the SDK's own status type first.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.constants.PubSubConnStatus
import com.ximalaya.ting.android.im.core.constants.IMConnectionStatus

fun dispatchConnectionStatus(
    service: XmPubSubService,
    connectionStatus: IMConnectionStatus,
    msg: String
) {
    service.statusListeners.forEach {
        it.onConnStatusChanged(PubSubConnStatus.fromImStatus(connectionStatus), msg)
    }
}
