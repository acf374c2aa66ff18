/*
 * Passes a StopSubscribeRsp's code, converted with toInt, and its message to onFail.
 */
package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.StopSubscribeRsp
import pubsubcallback.UnsubscribeCallback

suspend fun reportStopSubscribeRspFailure(callback: UnsubscribeCallback, rsp: StopSubscribeRsp) {
    callback.onFail(rsp.code.toInt(), rsp.message)
}
