/*
 * Adapts stream events to a StreamCallback. Progress is forwarded as onRetry, and errors pass
 * through with their fatal flag. Each data or status record becomes a ChannelMessage whose topic
 * and channel are decoded from UTF-8 headers.
 */
package com.ximalaya.pubsubsdk

import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.stream.StreamListener
import com.ximalaya.pubsubsdk.stream.StreamingStatus
import pubsubcallback.StreamCallback
import logrecord.LogRecord

internal class ResumeStreamListener(
    private val listener: StreamCallback
) : StreamListener {

    override fun onProgress(progress: Int, total: Int) = listener.onRetry(progress, total)

    override fun onData(response: LogRecord) {
        // Missing headers are read as empty strings
        val topic = String(response.headers?.get("topic") ?: ByteArray(0), Charsets.UTF_8)
        val channel = String(response.headers?.get("channel") ?: ByteArray(0), Charsets.UTF_8)
        val message = ChannelMessage(topic, channel, response.messageName, response.contentData)
        // The record's request id is passed alongside the message.
        listener.onSuccess(message, response.requestId)
    }

    override fun onError(code: Int, message: String?, fatal: Boolean) =
        listener.onFail(code, message, fatal)

    /**
     * Builds the message the same way as onData, with missing headers decoded to empty strings,
     * then forwards it together with the status.
     */
    override fun onStatusChanged(message: LogRecord, status: StreamingStatus) {
        val topic = String(message.headers?.get("topic") ?: ByteArray(0), Charsets.UTF_8)
        val channel = String(message.headers?.get("channel") ?: ByteArray(0), Charsets.UTF_8)
        val channelMessage = ChannelMessage(topic, channel, message.messageName, message.contentData)
        listener.onReceive(channelMessage, status)
    }
}
