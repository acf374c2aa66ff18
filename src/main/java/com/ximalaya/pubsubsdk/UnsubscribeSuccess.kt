package com.ximalaya.pubsubsdk

import callback.UnsubscribeCallback

/**
 * Success path: the callback receives no code and no message.
 */
internal fun unsubscribeSuccess(callback: UnsubscribeCallback) {
    callback.onSuccess()
}
