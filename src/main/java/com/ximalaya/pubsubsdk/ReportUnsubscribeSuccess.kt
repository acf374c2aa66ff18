package com.ximalaya.pubsubsdk

import callback.UnsubscribeCallback

/**
 * Forwards an unsubscribe success to the callback, with no arguments.
 */
suspend fun reportUnsubscribeSuccess(callback: UnsubscribeCallback) {
    callback.onSuccess()
}
