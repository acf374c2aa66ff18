/*
 * Receives the channel's reply as a ChannelMessage, or an error code with an optional message.
 */
package pubsubcallback

import com.ximalaya.pubsubsdk.model.ChannelMessage

/** Reply to a request on a channel, on the main thread. */
interface ChannelRequestCallback {
    fun onSuccess(message: ChannelMessage)

    fun onFail(errorCode: Int, message: String?)
}
