package com.ximalaya.pubsubsdk

import callback.SubscribeCallback

/**
 * Success path: the callback receives no code and no message.
 */
internal fun subscribeSuccess(callback: SubscribeCallback) {
    callback.onSuccess()
}
