/*
 * Fails the subscribe callback with fourthCode and a message that the topic must not be empty.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.SubscribeCallback

internal fun subscribeEmptyTopic(callback: SubscribeCallback) {
    callback.onFail(
        RequestCodes.instance.fourthCode,
        "topic不能为空"
    )
}
