/*
 * Reports a completed subscription by calling only the callback's onSuccess.
 */
package com.ximalaya.pubsubsdk

import pubsubcallback.SubscribeCallback

internal fun subscribeSuccess(callback: SubscribeCallback) {
    callback.onSuccess()
}
