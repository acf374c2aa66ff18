package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.model.ChannelMessage
import callback.ChannelMessageListener

fun sendRequestMessageDeliver(listener: ChannelMessageListener, message: ChannelMessage) {
    listener.onMessage(message)
}
