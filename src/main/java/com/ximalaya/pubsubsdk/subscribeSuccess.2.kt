package com.ximalaya.pubsubsdk

import callback.SubscribeCallback

fun subscribeSuccess(callback:SubscribeCallback) {
    callback.onSuccess()
}
