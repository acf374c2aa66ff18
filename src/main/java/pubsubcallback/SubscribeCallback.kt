/*
 * Stays in use after onSuccess: each later message arrives with its topic, channel, message name
 * and raw content.
 */
package pubsubcallback

/** Outcome of a subscribe, then every message pushed on that topic and channel. */
interface SubscribeCallback {
    fun onSuccess()

    fun onFail(errorCode: Int, message: String?)

    fun onMessage(topic: String, channel: String, messageName: String, content: ByteArray)
}
