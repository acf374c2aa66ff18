/*
 * Fails the unsubscribe callback with secondCode and a message that no connection is established.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.UnsubscribeCallback

internal fun unsubscribeNotConnected(callback: UnsubscribeCallback) {
    callback.onFail(
        RequestCodes.instance.secondCode,
        "连接未建立"
    )
}
