/*
 * Reports a failure to the request listener using RequestCodes' thirdCode and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.ChannelRequestCallback

fun sendRequestMessageThirdCodeFailure(listener:ChannelRequestCallback){
    listener.onFail(RequestCodes.instance.thirdCode, "")
}
