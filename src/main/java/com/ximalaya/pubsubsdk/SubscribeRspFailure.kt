/*
 * Fails the subscribe callback with the batch response's code, converted by toInt(), and a fixed
 * subscribe-failed message.
 */
package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.BatchSubscribeRsp
import pubsubcallback.SubscribeCallback

internal fun subscribeRspFailure(callback: SubscribeCallback, rsp: BatchSubscribeRsp) {
    callback.onFail(
        rsp.code.toInt(),
        "订阅失败"
    )
}
