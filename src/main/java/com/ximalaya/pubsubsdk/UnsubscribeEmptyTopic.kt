/*
 * Fails the unsubscribe callback with fourthCode and a message that the topic must not be empty.
 */
package com.ximalaya.pubsubsdk

import app.codes.RequestCodes
import pubsubcallback.UnsubscribeCallback

internal fun unsubscribeEmptyTopic(callback: UnsubscribeCallback) {
    callback.onFail(
        RequestCodes.instance.fourthCode,
        "topic不能为空"
    )
}
