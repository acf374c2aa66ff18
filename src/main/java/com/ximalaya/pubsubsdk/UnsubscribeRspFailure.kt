/*
 * Fails the unsubscribe callback with the stop response's own code, converted by toInt(), and its
 * own message.
 */
package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.BatchStopSubscribeRsp
import pubsubcallback.UnsubscribeCallback

internal fun unsubscribeRspFailure(callback: UnsubscribeCallback, rsp: BatchStopSubscribeRsp) {
    callback.onFail(
        rsp.code.toInt(),
        rsp.message
    )
}
