/*
 * Turns the reply to one AI-message refresh request into the result of a suspended coroutine. The
 * callback holds the caller's Continuation, and onSuccess and onFail each resume it once.
 * onSuccess decodes the channel payload into a FreshAiRsp with rspFromChannelMessage, which
 * returns null on any decoding exception. A null result lands in the error branch with code -1.
 * onFail covers transport failures and uses the data source's networkUtil to turn the code and raw
 * text into a message.
 */
package com.galnevex.dalravex.data.message.source.remote

import android.util.Log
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
import app.ids.json
import app.ids.mapErrorMessage
import kotlinx.serialization.decodeFromString
import pubsubcallback.ChannelRequestCallback
import kotlin.coroutines.Continuation

internal class AiMessageCallback(
    private val conversationId: Long,
    private val messageId: Long,
    private val tag: String,
    private val continuation: Continuation<DalraVexResult<ChatMessage>>,
    private val dataSource: MessageRemoteDataSourceImpl
) : ChannelRequestCallback {
    override fun onSuccess(message: ChannelMessage) {
        // Null here means the payload could not be decoded; then messagePb?.code is null rather
        // than 0, so the error branch below runs.
        val messagePb = rspFromChannelMessage<FreshAiRsp>(message)

        if (messagePb?.code == 0 && messagePb.data != null) {
            LogModule.MessageCenter.info("refreshAiMessage($tag): 请求成功")
            // A reply with code 0 and data present is still reported as a failure with code -1
            // when the message has msgType 3 and msgSubtype 1.
            if (messagePb.data!!.msgType == 3 && messagePb.data!!.msgSubtype == 1) {
                // Failures are wrapped in Result.success, so the caller always receives an
                // DalraVexResult and never an exception.
                continuation.resumeWith(
                    Result.success(DalraVexResult.failure(-1, "大模型调用失败"))
                )
            } else {
                continuation.resumeWith(
                    Result.success(
                        DalraVexResult.Success(
                            messagePb.data!!, ""
                        )
                    )
                )
            }
        } else {
            // When decoding failed, both operands fall back, so the log reads "(-1) null".
            LogModule.MessageCenter.error(
                "refreshAiMessage($tag): 请求返回错误 (${messagePb?.code ?: -1}) ${messagePb?.message}",
                true
            )
            // The server's code and message are passed through unchanged; the message may be null,
            // and a null response gives code -1.
            continuation.resumeWith(
                Result.success(DalraVexResult.failure(messagePb?.code ?: -1, messagePb?.message))
            )
        }
    }

    /**
     * Reached for request-level failures reported by the pub/sub SDK, as opposed to an error code
     * inside a decoded response.
     */
    override fun onFail(code: Int, message: String?) {
        LogModule.MessageCenter.error(
            "refreshAiMessage($conversationId, $messageId, $tag): 请求失败 ($code) $message",
            true
        )
        continuation.resumeWith(
            Result.success(
                DalraVexResult.failure(
                    code,
                    (dataSource.networkUtil.mapErrorMessage(code, message))
                )
            )
        )
    }

    // Decodes the message content and logs a shortened, printable form of the response.
    private inline fun <reified T> rspFromChannelMessage(message: ChannelMessage): T? = try {
        // Because the function is inline with a reified T, decodeFromString picks the serializer
        // for the concrete type at each call site; any Exception thrown here, including malformed
        // JSON, goes to the catch block.
        val rsp = json.decodeFromString<T>(String(message.content, Charsets.UTF_8))
        // The copies built here exist only for the log line; the unmodified rsp is what the
        // function returns.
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
        LogModule.PubSub.info("rspFromChannelMessage(${message.messageName}) -> $printable", true)
        rsp
    } catch (e: Exception) {
        LogModule.PubSub.error(
            "decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(e)}",
            true
        )
        // Callers treat null as a decoding failure.
        null
    }
}
