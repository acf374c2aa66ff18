/*
 * Sends a decoded signal to the listeners registered for that signal's business type.
 */
package com.ximalaya.pubsubsdk

import XMC.PubSub.Interface.SignalMessage
import com.squareup.wire.Message
import com.ximalaya.pubsubsdk.constants.BizType
import com.ximalaya.pubsubsdk.model.SignalMsg

fun dispatchSignal(
    msg: Message<*, *>,
    service: XmPubSubService,
    signalMsg: SignalMsg
) {
    // An unknown bizId maps to null, and the signal is dropped. If msg is not a SignalMessage, the
    // cast throws ClassCastException.
    val bizType = BizType.fromValue((msg as SignalMessage).bizId) ?: return
    service.signalListeners.get(
        bizType
    )?.forEach { listener -> listener.onSignalReceived(signalMsg) }
}
