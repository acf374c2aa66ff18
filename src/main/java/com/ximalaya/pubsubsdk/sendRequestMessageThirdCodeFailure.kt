package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import callback.ChannelMessageListener

fun sendRequestMessageThirdCodeFailure(listener:ChannelMessageListener){
    listener.onFail(RequestCodes.instance.thirdCode, "")
}
