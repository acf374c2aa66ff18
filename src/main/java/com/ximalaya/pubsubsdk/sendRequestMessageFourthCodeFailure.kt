package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import callback.ChannelMessageListener

fun sendRequestMessageFourthCodeFailure(listener:ChannelMessageListener){
    listener.onFail(RequestCodes.instance.fourthCode, "")
}
