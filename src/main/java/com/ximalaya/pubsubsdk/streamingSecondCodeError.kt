package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import callback.StreamingCallback

fun streamingSecondCodeError(callback: StreamingCallback) {
    callback.onError(RequestCodes.instance.secondCode, "")
}
