package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import callback.SubscribeCallback

fun subscribeThirdCodeFailure(callback: SubscribeCallback) {
    callback.onFail(RequestCodes.instance.thirdCode, "")
}
