/*
 * Fails the channel request callback with the second request code and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.ChannelRequestCallback

internal fun notifySendRequestFailure(listener: ChannelRequestCallback) {
    listener.onFail(RequestCodes.instance.secondCode, "")
}
