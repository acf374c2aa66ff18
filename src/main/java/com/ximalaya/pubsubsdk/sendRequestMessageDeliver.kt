/*
 * Hands an already built ChannelMessage straight to the listener's onSuccess, with no checks.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.model.ChannelMessage
import pubsubcallback.ChannelRequestCallback

fun sendRequestMessageDeliver(listener: ChannelRequestCallback, message: ChannelMessage) {
    listener.onSuccess(message)
}
