package com.galnevex.dalravex.data.message.source.remote

import android.util.Log
import channel.ChannelMessageListener
import chat.buildErrorMessage
import chat.json
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.pubsub.model.correspond.ChatMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.ChatReadRsp
import com.galnevex.dalravex.pubsub.model.correspond.ChatSessionListRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.utils.log.LogModule
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.serialization.decodeFromString

/**
 * 消息中心远程数据源实现类
 */
internal class MessageRemoteDataSourceImpl {

    /**
     * 加载会话列表的回调
     */
    class LoadSessionsCallback internal constructor(
        private val continuation: Continuation<DalraVexResult<List<ChatSession>>>,
        private val impl: MessageRemoteDataSourceImpl
    ) : ChannelMessageListener {
        override fun onMessage(message: ChannelMessage) {
            val rsp = message.rspFromChannelMessage<ChatSessionListRsp>()
            // A null response, meaning decoding failed, falls into the error branch and is
            // reported with code -1.
            if (rsp != null && rsp.code == 0) {
                val logModule = LogModule.MessageCenterModule
                logModule.i("loadSessions: 请求成功，获取到 ${rsp.sessions?.size ?: 0} 个会话")
                // A successful response with no session list resolves to an empty list rather than
                // a failure.
                continuation.resume(
                    DalraVexResult.Success(rsp.sessions ?: emptyList(), "")
                )
            } else {
                val logModule = LogModule.MessageCenterModule
                logModule.e("loadSessions: 请求返回错误 (${rsp?.code ?: -1}) ${rsp?.message}", true)
                continuation.resume(
                    DalraVexResult.failure(
                        errCode = rsp?.code ?: -1,
                        errMessage = rsp?.message
                    )
                )
            }
        }

        /**
         * Channel failures keep the channel's own code, unlike decode failures, which are reported
         * as -1.
         */
        override fun onFail(code: Int, message: String?) {
            val logModule = LogModule.MessageCenterModule
            logModule.e("loadSessions: 请求失败 ($code) $message", true)
            continuation.resume(
                DalraVexResult.failure(
                    code,
                    buildErrorMessage(impl.networkUtil, code, message)
                )
            )
        }
    }

    /**
     * 消息反馈请求的回调，成功时返回反馈后的消息
     */
    class FeedbackMessageCallback internal constructor(
        private val messageId: String,
        private val timestamp: Long,
        private val feedbackType: Int,
        private val continuation: Continuation<DalraVexResult<ChatMessage>>,
        private val impl: MessageRemoteDataSourceImpl
    ) : ChannelMessageListener {
        override fun onMessage(message: ChannelMessage) {
            val rsp = message.rspFromChannelMessage<FeedbackMsgRsp>()
            // Code 0 alone isn't enough here; success also needs the returned chat message, since
            // the result carries it.
            if (rsp != null && rsp.code == 0 && rsp.chatMessage != null) {
                val logModule = LogModule.MessageCenterModule
                logModule.i("feedbackMessage($messageId, $timestamp, $feedbackType): 请求成功")
                continuation.resume(
                    DalraVexResult.Success(rsp.chatMessage, rsp.message)
                )
            } else {
                val logModule = LogModule.MessageCenterModule
                // When the server reports code 0 but sends no message, the failure keeps code 0
                // and gets a fixed "response empty" text in place of the server's message.
                val rspMessage =
                    if (rsp != null && rsp.code == 0 && rsp.chatMessage == null) {
                        "请求响应为空"
                    } else {
                        rsp?.message
                    }
                logModule.e(
                    "feedbackMessage($messageId, $timestamp, $feedbackType): 请求返回错误 (${rsp?.code ?: -1}) $rspMessage",
                    true
                )

                continuation.resume(
                    DalraVexResult.failure(
                        errCode = rsp?.code ?: -1,
                        errMessage = rspMessage
                    )
                )
            }
        }

        override fun onFail(code: Int, message: String?) {
            val logModule = LogModule.MessageCenterModule
            logModule.e("feedbackMessage($messageId, $timestamp, $feedbackType): 请求失败 ($code) $message", true)
            continuation.resume(
                DalraVexResult.failure(
                    code,
                    buildErrorMessage(impl.networkUtil, code, message)
                )
            )
        }
    }

    /**
     * 消息已读的回调，只记录结果，不需要返回值
     */
    class MarkReadCallback internal constructor(
        private val messageId: String
    ) : ChannelMessageListener {
        /**
         * Nothing waits on this result: both outcomes are only logged, and a non-zero code is
         * logged at debug level rather than as an error.
         */
        override fun onMessage(message: ChannelMessage) {
            val rsp = message.rspFromChannelMessage<ChatReadRsp>()
            if (rsp != null && rsp.code == 0) {
                val logModule = LogModule.MessageCenterModule
                logModule.i("markMessageAsRead($messageId): 请求成功")
            } else {
                val logModule = LogModule.MessageCenterModule
                logModule.d("markMessageAsRead($messageId): 请求返回错误 (${rsp?.code ?: -1}) ${rsp?.message}")
            }
        }

        override fun onFail(code: Int, message: String?) {
            val logModule = LogModule.MessageCenterModule
            logModule.e("markMessageAsRead($messageId): 请求失败 ($code) $message", true)
        }
    }
}

/**
 * 将频道消息解析为响应对象，并打印内容精简后的结果；解析失败时返回 null
 */
private inline fun <reified T> ChannelMessage.rspFromChannelMessage(): T? {
    // Any decode failure is caught and turned into null, so callers can't tell a malformed payload
    // from an absent one; they map both to code -1.
    return try {
        // The payload is raw bytes and is always read as UTF-8 before JSON decoding.
        val rsp = json.decodeFromString<T>(String(content, Charsets.UTF_8))
        // Only the logged copy has its message content shrunk; the decoded response returned below
        // stays untouched.
        val printable: Any? = when (rsp) {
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
        LogModule.PubSubManagerModule.v("rspFromChannelMessage($messageName) -> $printable", true)
        rsp
    } catch (e: Exception) {
        LogModule.PubSubManagerModule.e("decodeFromString<$messageName> error: ${Log.getStackTraceString(e)}", true)
        null
    }
}
