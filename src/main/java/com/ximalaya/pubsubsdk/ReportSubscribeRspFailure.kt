/*
 * Passes a StartSubscribeRsp's code, converted with toInt, and its message to the subscribe
 * callback's onFail.
 */
package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.StartSubscribeRsp
import pubsubcallback.SubscribeCallback

suspend fun reportSubscribeRspFailure(callback: SubscribeCallback, rsp: StartSubscribeRsp) {
    callback.onFail(rsp.code.toInt(), rsp.message)
}
