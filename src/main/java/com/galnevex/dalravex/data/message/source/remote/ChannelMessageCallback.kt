/*
 * Turns the channel callbacks of one streaming send into typed events on a StreamMessageCallback.
 * Partial chunks arrive in onReceive, are decoded as ChatMessageChunk and are passed on with their
 * streaming status. Retries become progress reports, and transport failures get readable text from
 * the data source's network utility. The final response arrives in onSuccess and is decoded as
 * ChatMsgRsp. Only a zero code with non-null data reaches listener.onSuccess; any other outcome
 * sends a failure and cancels the request through the data source's pubSubManager.
 */
package com.galnevex.dalravex.data.message.source.remote

import android.util.Log
import pubsubcallback.StreamCallback
import app.ids.json
import app.ids.mapErrorMessage
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.stream.StreamingStatus
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageChunk
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.pubsub.model.correspond.ChatMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.ChatSessionListRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.serialization.decodeFromString

/**
 * Adapts channel callbacks for one stream request to a StreamMessageCallback. channel, sessionId
 * and type appear only in log text.
 */
class ChannelMessageCallback(
    private val channel: String,
    private val sessionId: Long,
    private val type: String,
    private val listener: StreamMessageCallback,
    private val dataSource: MessageRemoteDataSourceImpl
) : StreamCallback {
    /**
     * Retry counters go straight to the listener as progress, with no decoding.
     */
    override fun onRetry(current: Int, total: Int) {
        listener.onProgress(current, total)
    }

    override fun onReceive(
        message: ChannelMessage,
        status: StreamingStatus
    ) {
        // Stays null when decoding or the debug log throws, and the null check after the try then
        // takes the failure branch.
        var rsp: ChatMessageChunk? = null
        try {
            // The content bytes are read as UTF-8 JSON, so a malformed or mistyped payload throws
            // here and lands in the catch.
            val rspJson = message.content.toString(Charsets.UTF_8)
            rsp = json.decodeFromString<ChatMessageChunk>(rspJson)

            // Large message contents are shrunk before being written to the log
            LogModule.PubSub.debug(
                "rspFromChannelMessage(${message.messageName}) -> ${
                    when (val decoded: Any = rsp) {
                        is ChatMessage -> decoded.print()
                        is ChatSessionListRsp -> decoded.run {
                            this.copy(sessions = this.sessions?.map { it.copy(latestMessage = it.latestMessage?.shrinkContentForPrint()) })
                        }

                        is ChatMsgRsp -> decoded.run {
                            this.copy(data = this.data?.shrinkContentForPrint())
                        }

                        is FreshAiRsp -> decoded.run {
                            this.copy(data = this.data?.shrinkContentForPrint())
                        }

                        is HistoryMsgRsp -> decoded.run {
                            this.copy(messages = this.messages.map { it.shrinkContentForPrint() })
                        }

                        is FeedbackMsgRsp -> decoded.run {
                            this.copy(chatMessage = this.chatMessage?.shrinkContentForPrint())
                        }

                        is QueryMessageRsp -> decoded.run {
                            this.copy(chatMessage = this.chatMessage?.shrinkContentForPrint())
                        }

                        else -> decoded
                    }
                }",
                true
            )
        } catch (e: Exception) {
            LogModule.PubSub.error(
                "decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(e)}",
                true
            )
            // The reset matters because decoding may have worked before the log step threw;
            // without it, a chunk would still be forwarded after the catch had run.
            rsp = null
        }
        if (rsp != null) {
            LogModule.MessageCenter.info("sendStreamMessage($channel, $sessionId, $type): 片段接收中 ($status) $rsp"
            )
            listener.onStreamChunk(
                rsp, status
            )
        } else {
            LogModule.MessageCenter.error(
                "sendStreamMessage($channel, $sessionId, $type): 片段接收中 ($status) ${"流式消息片段解析失败"}",
                true
            )
            // A chunk that cannot be decoded is reported with code -1 and false as the last
            // argument, and the stream request is not cancelled here.
            listener.onFailure(-1, "流式消息片段解析失败", false)
        }
    }

    /**
     * isFinal is inverted for the listener. A final failure passes false and a non-final one
     * passes true.
     */
    override fun onFail(
        code: Int,
        message: String?,
        isFinal: Boolean
    ) {
        LogModule.MessageCenter.error(
            "sendStreamMessage($channel, $sessionId, $type): 请求失败 ($code) ($isFinal) $message",
            true
        )
        // When mapErrorMessage yields null, the fixed unknown-error text is sent instead.
        listener.onFailure(
            code, dataSource.networkUtil.mapErrorMessage(code, message) ?: "未知错误", !isFinal
        )
    }

    override fun onSuccess(
        response: ChannelMessage, requestId: Long
    ) {
        var rsp: ChatMsgRsp? = null
        // Holds the decoded payload apart from rsp, so the success check can test it directly.
        // Both stay null if decoding throws.
        var data: ChatMessage? = null
        try {
            val rspJson = response.content.toString(Charsets.UTF_8)
            rsp = json.decodeFromString<ChatMsgRsp>(rspJson)
            data = rsp.data
            LogModule.PubSub.debug(
                "rspFromChannelMessage(${response.messageName}) -> ${
                    when (val decoded: Any = rsp) {
                        is ChatMessage -> decoded.print()
                        is ChatSessionListRsp -> decoded.run {
                            this.copy(sessions = this.sessions?.map { it.copy(latestMessage = it.latestMessage?.shrinkContentForPrint()) })
                        }

                        is ChatMsgRsp -> decoded.run {
                            this.copy(data = this.data?.shrinkContentForPrint())
                        }

                        is FreshAiRsp -> decoded.run {
                            this.copy(data = this.data?.shrinkContentForPrint())
                        }

                        is HistoryMsgRsp -> decoded.run {
                            this.copy(messages = this.messages.map { it.shrinkContentForPrint() })
                        }

                        is FeedbackMsgRsp -> decoded.run {
                            this.copy(chatMessage = this.chatMessage?.shrinkContentForPrint())
                        }

                        is QueryMessageRsp -> decoded.run {
                            this.copy(chatMessage = this.chatMessage?.shrinkContentForPrint())
                        }

                        else -> decoded
                    }
                }",
                true
            )
        } catch (e: Exception) {
            LogModule.PubSub.error(
                "decodeFromString<${response.messageName}> error: ${Log.getStackTraceString(e)}",
                true
            )
            // data is not cleared here, but the success check also needs rsp to be non-null, so a
            // throw during logging still leads to failure.
            rsp = null
        }
        // Success needs all three conditions. With code 0 and data present, the message is
        // delivered and nothing is cancelled.
        if (rsp != null && rsp.code == 0 && data != null) {
            LogModule.MessageCenter.info("sendStreamMessage($channel, $sessionId, $type): 请求成功，获取到消息 -> $data"
            )
            listener.onSuccess(data)
        } else {
            // The error text is chosen in this order. A decoded code 0 with null data gives the
            // empty-response text. A code of 5 with message "x" gives "x". A decode failure, or a
            // response with no message, gives the unknown-error text.
            val error =
                if (rsp != null && rsp.code == 0 && rsp.data == null) "请求响应为空" else (rsp?.message
                    ?: "未知错误")
            LogModule.MessageCenter.error(
                "sendStreamMessage($channel, $sessionId, $type): 请求返回错误 (${rsp?.code ?: -1}) $error",
                true
            )
            // A missing response is reported as code -1. The last argument here is always true,
            // unlike in the chunk failure path.
            listener.onFailure(
                rsp?.code ?: -1, error, true
            )
            // The stream is cancelled only on this failure path, after the listener has been told,
            // using the requestId the SDK supplied.
            dataSource.pubSubManager.cancelStreamRequest(requestId)
        }
    }
}
