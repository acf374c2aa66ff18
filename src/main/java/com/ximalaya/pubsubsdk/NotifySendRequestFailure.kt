package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import callback.ChannelMessageListener

internal fun notifySendRequestFailure(listener: ChannelMessageListener) {
    listener.onFail(RequestCodes.instance.secondCode, "")
}
