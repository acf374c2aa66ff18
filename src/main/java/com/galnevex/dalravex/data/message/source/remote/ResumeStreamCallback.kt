/*
 * Receives a resumed stream of chat message chunks for one session and sequence and forwards each
 * event to a StreamMessageCallback listener. Unlike the request callbacks, nothing is resumed
 * here. onReceive may run many times, each time decoding one UTF-8 JSON chunk into
 * ChatMessageChunk and passing it with its StreamingStatus to onStreamChunk. A chunk that fails to
 * decode is reported through onFailure. Retry progress passes straight through onRetry, and onFail
 * maps the error text through the data source's networkUtil.
 */
package com.galnevex.dalravex.data.message.source.remote

import android.util.Log
import pubsubcallback.StreamCallback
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
import kotlinx.serialization.decodeFromString
import app.ids.json
import app.ids.mapErrorMessage

/**
 * 继续接收流式消息 - 回调
 * */
internal class ResumeStreamCallback(
    private val sessionId: String,
    private val sequence: Long,
    private val listener: StreamMessageCallback,
    private val dataSource: MessageRemoteDataSourceImpl,
) : StreamCallback {

    /**
     * Left empty; the listener hears only from onReceive, onRetry and onFail.
     */
    override fun onSuccess(response: ChannelMessage, timestamp: Long) {
        // No Implement
    }

    override fun onRetry(progress: Int, duration: Int) {
        listener.onProgress(progress, duration)
    }

    override fun onReceive(message: ChannelMessage, status: StreamingStatus) {
        // 解析消息
        val chunkString: ChatMessageChunk? = try {
            val content = String(message.content, Charsets.UTF_8)
            // Each call decodes only the current chunk; this class keeps no state from earlier
            // chunks.
            val decoded = json.decodeFromString<ChatMessageChunk>(content)
            // 打印前缩短消息内容
            val printable: Any? = when (val value: Any? = decoded) {
                is ChatMessage -> value.print()
                is ChatMsgRsp -> value.copy(data = value.data?.shrinkContentForPrint())
                is ChatSessionListRsp -> value.copy(
                    sessions = value.sessions?.map { session ->
                        session.copy(latestMessage = session.latestMessage?.shrinkContentForPrint())
                    }
                )
                is FeedbackMsgRsp -> value.copy(chatMessage = value.chatMessage?.shrinkContentForPrint())
                is FreshAiRsp -> value.copy(data = value.data?.shrinkContentForPrint())
                is HistoryMsgRsp -> value.copy(messages = value.messages.map { it.shrinkContentForPrint() })
                is QueryMessageRsp -> value.copy(chatMessage = value.chatMessage?.shrinkContentForPrint())
                else -> value
            }
            LogModule.PubSub.info("rspFromChannelMessage(${message.messageName}) -> $printable", true)
            decoded
        } catch (e: Exception) {
            LogModule.PubSub.error(
                "decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(e)}",
                true,
            )
            null
        }
        // A decoded chunk is forwarded with its status unchanged, and this class does not inspect
        // the status itself. A parse failure sends onFailure(-1, ..., false), and nothing here
        // stops the stream.
        if (chunkString != null) {
            LogModule.MessageCenter.info(
                "resumeStreamMessage($sessionId, $sequence): 片段接收中 ($status) $chunkString"
            )
            listener.onStreamChunk(chunkString, status)
        } else {
            LogModule.MessageCenter.error(
                "resumeStreamMessage($sessionId, $sequence): 片段接收中 ($status) 流式消息片段解析失败",
                true,
            )
            listener.onFailure(-1, "流式消息片段解析失败", false)
        }
    }

    override fun onFail(code: Int, message: String?, completed: Boolean) {
        LogModule.MessageCenter.error(
            "resumeStreamMessage($sessionId, $sequence): 请求失败 ($code) ($completed) $message",
            true,
        )
        // The third argument is the inverse of completed: a failure with completed false passes
        // true. If mapErrorMessage returns null, a fixed unknown-error text is used, so the
        // listener always gets a non-null message.
        listener.onFailure(code, dataSource.networkUtil.mapErrorMessage(code, message) ?: "未知错误", !completed)
    }

}
