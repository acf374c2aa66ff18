/*
 * Fails the subscribe callback with RequestCodes' secondCode and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.SubscribeCallback

fun subscribeSecondCodeFailure(callback:SubscribeCallback){
    callback.onFail(RequestCodes.instance.secondCode, "")
}
