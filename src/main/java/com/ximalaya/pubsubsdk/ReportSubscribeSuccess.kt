/*
 * Signals subscribe success by calling onSuccess on the given callback.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.SubscribeCallback

suspend fun reportSubscribeSuccess(callback: SubscribeCallback) {
    callback.onSuccess()
}
