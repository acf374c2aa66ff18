/*
 * Reports a completed unsubscribe by calling only the callback's onSuccess.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.UnsubscribeCallback

internal fun unsubscribeSuccess(callback: UnsubscribeCallback) {
    callback.onSuccess()
}
