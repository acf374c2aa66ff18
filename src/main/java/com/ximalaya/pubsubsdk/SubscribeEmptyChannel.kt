/*
 * Fails the subscribe callback with firstCode and a message that the channel must not be empty.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.SubscribeCallback

internal fun subscribeEmptyChannel(callback: SubscribeCallback) {
    callback.onFail(
        RequestCodes.instance.firstCode,
        "channel不能为空"
    )
}
