/*
 * Fails the subscribe callback with RequestCodes' fourthCode and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.SubscribeCallback

fun subscribeFourthCodeFailure(callback:SubscribeCallback){
    callback.onFail(RequestCodes.instance.fourthCode, "")
}
