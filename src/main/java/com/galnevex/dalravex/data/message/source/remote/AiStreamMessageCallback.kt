/*
 * Adapts streaming pub/sub callbacks for one AI-message refresh to a StreamMessageCallback
 * listener. Each chunk is decoded as a ChatMessageChunk and forwarded with its StreamingStatus.
 * The final message is decoded as a FreshAiRsp and ends in either listener.onSuccess or
 * listener.onFailure. Retry progress is passed through as onProgress. The third argument of
 * onFailure differs by path: a chunk that fails to decode passes false, a transport failure passes
 * the inverse of fatal, and a final response error passes true. Only the final-error path also
 * cancels the stream request through the data source's pubSubManager.
 */
package com.galnevex.dalravex.data.message.source.remote

import android.util.Log
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.stream.StreamingStatus
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageChunk
import com.galnevex.dalravex.pubsub.model.correspond.ChatMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.ChatSessionListRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.utils.log.LogModule
import app.ids.json
import app.ids.mapErrorMessage
import kotlinx.serialization.decodeFromString
import pubsubcallback.StreamCallback

internal class AiStreamMessageCallback(
    private val conversationId: Long,
    private val messageId: Long,
    private val tag: String,
    private val listener: StreamMessageCallback,
    private val dataSource: MessageRemoteDataSourceImpl
) : StreamCallback {
    override fun onReceive(message: ChannelMessage, status: StreamingStatus) {
        val messagePb = rspFromChannelMessage<ChatMessageChunk>(message)

        // A chunk that fails to decode does not stop this callback; it reports a failure with code
        // -1 and false, and later chunks are still handled.
        if (messagePb != null) {
            LogModule.MessageCenter.info("refreshAiStreamMessage($conversationId, $messageId, $tag): 片段接收中 ($status) $messagePb")
            listener.onStreamChunk(messagePb, status)
        } else {
            LogModule.MessageCenter.error(
                "refreshAiStreamMessage($conversationId, $messageId, $tag): 片段接收中 ($status) 流式消息片段解析失败",
                true
            )
            listener.onFailure(-1, "流式消息片段解析失败", false)
        }
    }

    /**
     * The listener gets !fatal, so a fatal failure arrives as false and a non-fatal one as true.
     */
    override fun onFail(code: Int, message: String?, fatal: Boolean) {
        LogModule.MessageCenter.error(
            "refreshAiStreamMessage($conversationId, $messageId, $tag): 请求失败 ($code) ($fatal) $message",
            true
        )
        listener.onFailure(
            code,
            (dataSource.networkUtil.mapErrorMessage(code, message)) ?: "未知错误",
            !fatal
        )
    }

    override fun onSuccess(message: ChannelMessage, chunkCount: Long) {
        val messagePb = rspFromChannelMessage<FreshAiRsp>(message)

        if (messagePb?.code == 0 && messagePb.data != null) {
            LogModule.MessageCenter.info("refreshAiStreamMessage($conversationId, $messageId, $tag): 请求成功 -> ${messagePb.data}")
            // As in the non-streaming path, msgType 3 with msgSubtype 1 is reported as a failure
            // even though the response code is 0.
            if (messagePb.data!!.msgType == 3 && messagePb.data!!.msgSubtype == 1) {
                listener.onFailure(-1, "大模型调用失败", true)
            } else {
                listener.onSuccess(messagePb.data!!)
            }
        } else {
            // Picks the error text. Code 0 with null data gives the empty-response text. Any other
            // code uses the server message, or the fallback if none. A payload that could not be
            // decoded also gets the fallback, with code -1.
            val rawMessage = if (messagePb?.code == 0 && messagePb.data == null) {
                "请求响应为空"
            } else {
                messagePb?.message ?: "未知错误"
            }
            LogModule.MessageCenter.error(
                "refreshAiStreamMessage($conversationId, $messageId, $tag): 请求返回错误 (${messagePb?.code ?: -1}) $rawMessage",
                true
            )
            listener.onFailure(messagePb?.code ?: -1, rawMessage, true)
            // Runs after the listener is notified; chunkCount from onSuccess is the only value
            // passed to identify the request to cancel.
            dataSource.pubSubManager.cancelStreamRequest(chunkCount)
        }
    }

    override fun onRetry(progress: Int, total: Int) {
        listener.onProgress(progress, total)
    }

    // Decodes the message content and logs a shortened, printable form of the response.
    private inline fun <reified T> rspFromChannelMessage(message: ChannelMessage): T? = try {
        // Same decoding as the non-streaming callback; any exception is logged and turned into a
        // null return.
        val rsp = json.decodeFromString<T>(String(message.content, Charsets.UTF_8))
        val printable = when (rsp) {
            is ChatMessage -> rsp.print()
            is ChatMsgRsp -> rsp.copy(data = rsp.data?.shrinkContentForPrint())
            is ChatSessionListRsp -> rsp.copy(
                sessions = rsp.sessions?.map { session ->
                    session.copy(latestMessage = session.latestMessage?.shrinkContentForPrint())
                }
            )
            is FeedbackMsgRsp -> rsp.copy(chatMessage = rsp.chatMessage?.shrinkContentForPrint())
            is FreshAiRsp -> rsp.copy(data = rsp.data?.shrinkContentForPrint())
            is HistoryMsgRsp -> rsp.copy(messages = rsp.messages.map { it.shrinkContentForPrint() })
            is QueryMessageRsp -> rsp.copy(chatMessage = rsp.chatMessage?.shrinkContentForPrint())
            else -> rsp
        }
        // Logs the shortened copy, while the full decoded object is returned.
        LogModule.PubSub.info("rspFromChannelMessage(${message.messageName}) -> $printable", true)
        rsp
    } catch (e: Exception) {
        LogModule.PubSub.error(
            "decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(e)}",
            true
        )
        null
    }

}
