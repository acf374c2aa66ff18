/*
 * Pairs a queued message with its optional callback. toString shows only the message, so the
 * callback never appears in logs.
 */
package client

import message.MessageInfo
import message.MessageSender

/** One queued write of MessageWriter and who hears whether it reached the socket. */
class SendTask(@JvmField val message: MessageInfo, @JvmField val callback: MessageSender.Callback?) {
    override fun toString() = message.toString()
}
