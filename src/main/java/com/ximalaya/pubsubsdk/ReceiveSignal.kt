/*
 * Decodes a raw log record into a protocol message. If it is a SignalMessage, its fields are
 * copied into a SignalMsg, which is logged and then dispatched through runOnMainFor.
 */
package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.SignalMessage
import com.ximalaya.pubsubsdk.model.SignalMsg
import com.ximalaya.pubsubsdk.socketconn.ConnectionApi
import logrecord.LogRecord

suspend fun receiveSignal(logRecord: LogRecord, service: XmPubSubService) {
    val message = ConnectionApi.decodeByteData(logRecord)
    // Any other decoded message type, including null, is ignored.
    if (message is SignalMessage) {
        val signalMsg = SignalMsg(message.seqNo, message.bizId, message.type, message.msg)
        service.logFor("收到信号消息：$signalMsg")
        service.runOnMainFor { dispatchSignal(message, service, signalMsg) }
    }
}
