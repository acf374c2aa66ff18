package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import callback.StreamingCallback

fun streamingThirdCodeError(callback: StreamingCallback) {
    callback.onError(RequestCodes.instance.thirdCode, "")
}
