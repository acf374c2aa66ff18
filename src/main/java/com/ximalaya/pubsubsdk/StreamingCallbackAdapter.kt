package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.stream.StreamListener
import com.ximalaya.pubsubsdk.stream.StreamingStatus
import callback.StreamingCallback
import protocol.LogRecord

class StreamingCallbackAdapter(private val callback: StreamingCallback) : StreamListener {
    override fun onProgress(current: Int, max: Int) {
        callback.onProgress(current, max)
    }

    override fun onData(response: LogRecord) {
        val topic =
            String(response.extras?.get("topic") as ByteArray? ?: ByteArray(0))
        val channel =
            String(response.extras?.get("channel") as ByteArray? ?: ByteArray(0))
        val message = ChannelMessage(
            topic,
            channel,
            response.msgId,
            response.contentData
        )
        callback.onData(message, response.flags)
    }

    override fun onError(code: Int, message: String, canRetry: Boolean) {
        callback.onError(code, message, canRetry)
    }

    override fun onStatusChanged(message: LogRecord, status: StreamingStatus) {
        val topic =
            String(message.extras?.get("topic") as ByteArray? ?: ByteArray(0))
        val channel =
            String(message.extras?.get("channel") as ByteArray? ?: ByteArray(0))
        callback.onStatusChanged(
            ChannelMessage(
                topic, channel, message.msgId, message.contentData
            ), status
        )
    }
}
