/*
 * Fails the stream callback with RequestCodes' thirdCode and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.StreamCallback

fun streamingThirdCodeError(callback: StreamCallback) {
    callback.onFail(RequestCodes.instance.thirdCode, "")
}
