/*
 * Adapts StreamListener events onto a StreamCallback. Progress updates become retry notices, and
 * errors pass straight through to onFail. Data and status events are each turned into a
 * ChannelMessage built from the record's topic and channel headers, its message name and its
 * content. The only state is the wrapped callback, so each event is forwarded on its own.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.stream.StreamListener
import com.ximalaya.pubsubsdk.stream.StreamingStatus
import pubsubcallback.StreamCallback
import logrecord.LogRecord

class StreamingCallbackAdapter(private val callback: StreamCallback) : StreamListener {
    override fun onProgress(current: Int, max: Int) {
        callback.onRetry(current, max)
    }

    override fun onData(response: LogRecord) {
        // The header bytes are decoded with the platform default charset; a null headers map or an
        // absent key gives an empty string.
        val topic =
            String(response.headers?.get("topic") as ByteArray? ?: ByteArray(0))
        val channel =
            String(response.headers?.get("channel") as ByteArray? ?: ByteArray(0))
        val message = ChannelMessage(
            topic,
            channel,
            response.messageName,
            response.contentData
        )
        callback.onSuccess(message, response.requestId)
    }

    override fun onError(code: Int, message: String?, canRetry: Boolean) {
        callback.onFail(code, message, canRetry)
    }

    override fun onStatusChanged(message: LogRecord, status: StreamingStatus) {
        val topic =
            String(message.headers?.get("topic") as ByteArray? ?: ByteArray(0))
        val channel =
            String(message.headers?.get("channel") as ByteArray? ?: ByteArray(0))
        callback.onReceive(
            ChannelMessage(
                topic, channel, message.messageName, message.contentData
            ), status
        )
    }
}
