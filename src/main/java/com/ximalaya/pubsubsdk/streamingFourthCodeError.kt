/*
 * Fails the stream callback with RequestCodes' fourthCode and an empty message.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.StreamCallback

fun streamingFourthCodeError(callback: StreamCallback) {
    callback.onFail(RequestCodes.instance.fourthCode, "")
}
