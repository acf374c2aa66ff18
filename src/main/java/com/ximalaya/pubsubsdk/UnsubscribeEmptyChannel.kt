/*
 * Fails the unsubscribe callback with firstCode and a message that the channel must not be empty.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.UnsubscribeCallback

internal fun unsubscribeEmptyChannel(callback: UnsubscribeCallback) {
    callback.onFail(
        RequestCodes.instance.firstCode,
        "channel不能为空"
    )
}
