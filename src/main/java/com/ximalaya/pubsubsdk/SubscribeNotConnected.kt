/*
 * Fails the subscribe callback with secondCode and a message that no connection is established.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.SubscribeCallback

internal fun subscribeNotConnected(callback: SubscribeCallback) {
    callback.onFail(
        RequestCodes.instance.secondCode,
        "连接未建立"
    )
}
