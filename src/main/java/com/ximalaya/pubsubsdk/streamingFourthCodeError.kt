package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import callback.StreamingCallback

fun streamingFourthCodeError(callback: StreamingCallback) {
    callback.onError(RequestCodes.instance.fourthCode, "")
}
