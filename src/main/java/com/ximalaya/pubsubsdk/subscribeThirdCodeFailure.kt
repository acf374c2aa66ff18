/*
 * Fails the subscribe callback with RequestCodes' thirdCode and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.SubscribeCallback

fun subscribeThirdCodeFailure(callback: SubscribeCallback) {
    callback.onFail(RequestCodes.instance.thirdCode, "")
}
