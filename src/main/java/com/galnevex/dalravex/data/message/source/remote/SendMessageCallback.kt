/*
 * Completes a send-message request on a pub/sub channel by resuming a coroutine Continuation with
 * the ChatMessage from the reply or with a failure. The session id, sequence and content given at
 * construction are used only in log lines. onSuccess decodes UTF-8 JSON into ChatMsgRsp, logs a
 * copy with shortened content, and requires code 0 plus non-null data. onFail maps the transport
 * error through the data source's networkUtil. Each path in both methods calls resume exactly
 * once.
 */
package com.galnevex.dalravex.data.message.source.remote

import android.util.Log
import pubsubcallback.ChannelRequestCallback
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.correspond.ChatMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.ChatSessionListRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.utils.log.LogModule
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.serialization.decodeFromString
import app.ids.json
import app.ids.mapErrorMessage

/**
 * 发送消息 - 回调
 * */
internal class SendMessageCallback(
    private val sessionId: String,
    private val sequence: Long,
    private val content: String,
    private val continuation: Continuation<DalraVexResult<ChatMessage>>,
    private val dataSource: MessageRemoteDataSourceImpl,
) : ChannelRequestCallback {

    override fun onSuccess(message: ChannelMessage) {
        // 解析消息
        val rspMsg: ChatMsgRsp? = try {
            // Inside the try block this local content shadows the constructor's content; the log
            // lines after the block still print the sent text.
            val content = String(message.content, Charsets.UTF_8)
            val decoded = json.decodeFromString<ChatMsgRsp>(content)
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
        // msg is non-null here because of the data check, so Success always carries a message.
        if (rspMsg != null && rspMsg.code == 0 && rspMsg.data != null) {
            val msg = rspMsg.data
            LogModule.MessageCenter.info(
                "sendMessage($sessionId, $sequence, $content): 请求成功，获取到消息 -> ${msg.print()}"
            )
            continuation.resume(DalraVexResult.Success(msg, ""))
        } else {
            // There are three failure cases. Code 0 with null data keeps code 0 and uses a fixed
            // empty-response text, giving failure(0, ...). A non-zero code passes the server's
            // code and message. A decode failure leaves rspMsg null and resumes failure(-1, null).
            val errMsg = if (rspMsg != null && rspMsg.code == 0 && rspMsg.data == null) {
                "请求响应为空"
            } else {
                rspMsg?.message
            }
            LogModule.MessageCenter.error(
                "sendMessage($sessionId, $sequence, $content): 请求返回错误 (${rspMsg?.code ?: -1}) $errMsg",
                true,
            )
            continuation.resume(DalraVexResult.failure(rspMsg?.code ?: -1, errMsg))
        }
    }

    override fun onFail(code: Int, message: String?) {
        LogModule.MessageCenter.error(
            "sendMessage($sessionId, $sequence, $content): 请求失败 ($code) $message",
            true,
        )
        val msg = dataSource.networkUtil.mapErrorMessage(code, message)
        continuation.resume(DalraVexResult.failure(code, msg))
    }

}
