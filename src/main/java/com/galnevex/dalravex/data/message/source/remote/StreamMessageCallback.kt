/*
 * Reports a streamed reply: onProgress gives counts and onStreamChunk gives each ChatMessageChunk
 * with its StreamingStatus. onSuccess carries a full ChatMessage, and onFailure carries a code, a
 * message and a canRetry flag.
 */
package com.galnevex.dalravex.data.message.source.remote

import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageChunk
import com.ximalaya.pubsubsdk.stream.StreamingStatus

/**
 * 流式消息回调：请求响应、消息片段与失败
 */
interface StreamMessageCallback {
    fun onProgress(current: Int, total: Int)

    fun onStreamChunk(streamChunkMessage: ChatMessageChunk, status: StreamingStatus)

    fun onSuccess(message: ChatMessage)

    fun onFailure(code: Int, errMsg: String, canRetry: Boolean)
}
