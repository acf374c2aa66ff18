/*
 * Reports a failure to the request listener using RequestCodes' fourthCode and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.ChannelRequestCallback

fun sendRequestMessageFourthCodeFailure(listener:ChannelRequestCallback){
    listener.onFail(RequestCodes.instance.fourthCode, "")
}
