/*
 * Signals unsubscribe success by calling onSuccess on the given callback.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.UnsubscribeCallback

suspend fun reportUnsubscribeSuccess(callback: UnsubscribeCallback) {
    callback.onSuccess()
}
