/*
 * Fails the stream callback with RequestCodes' secondCode and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.StreamCallback

fun streamingSecondCodeError(callback: StreamCallback) {
    callback.onFail(RequestCodes.instance.secondCode, "")
}
