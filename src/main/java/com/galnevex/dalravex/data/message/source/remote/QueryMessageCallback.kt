/*
 * Resolves one suspended single-message lookup from the pub/sub channel's reply. onSuccess decodes
 * the UTF-8 payload as QueryMessageRsp, logs a copy with shortened chat content, and resumes the
 * continuation; onFail resumes with a mapped network error. A success result needs three things at
 * once: a decoded response, code 0 and a non-null chatMessage. tag and timestamp serve only to
 * label the log lines.
 */
package com.galnevex.dalravex.data.message.source.remote

import android.util.Log
import app.ids.json
import app.ids.mapErrorMessage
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
import kotlinx.serialization.decodeFromString
import pubsubcallback.ChannelRequestCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class QueryMessageCallback(
    private val tag: String,
    private val timestamp: Long,
    private val continuation: Continuation<DalraVexResult<ChatMessage?>>,
    private val repository: MessageRemoteDataSourceImpl,
) : ChannelRequestCallback {
    override fun onSuccess(message: ChannelMessage) {
        // Decoding and logging share one try, so an exception from either yields null and later a
        // failure with code -1.
        val decoded: Any? = try {
            val content = String(message.content, Charsets.UTF_8)
            val result: Any = json.decodeFromString<QueryMessageRsp>(content)
            // Shrink message contents before logging the decoded response
            val printable = when (result) {
                is ChatMessage -> result.print()
                is ChatMsgRsp -> result.copy(data = result.data?.shrinkContentForPrint())
                is ChatSessionListRsp -> result.copy(sessions = result.sessions?.map { session ->
                    session.copy(latestMessage = session.latestMessage?.shrinkContentForPrint())
                })
                is FeedbackMsgRsp -> result.copy(chatMessage = result.chatMessage?.shrinkContentForPrint())
                is FreshAiRsp -> result.copy(data = result.data?.shrinkContentForPrint())
                is HistoryMsgRsp -> result.copy(messages = result.messages.map { it.shrinkContentForPrint() })
                is QueryMessageRsp -> result.copy(chatMessage = result.chatMessage?.shrinkContentForPrint())
                else -> result
            }
            LogModule.PubSub.debug("rspFromChannelMessage(${message.messageName}) -> $printable", true)
            result
        } catch (e: Exception) {
            LogModule.PubSub.error("decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(e)}", true)
            null
        }
        // A null response stands for a decode failure; the condition below also rejects code 0
        // when it arrives without a chatMessage.
        val rspFromChannelMessage = decoded as QueryMessageRsp?
        if (rspFromChannelMessage != null && rspFromChannelMessage.code == 0 && rspFromChannelMessage.chatMessage != null) {

            LogModule.MessageCenter.info("queryMessage($tag, $timestamp): 请求成功")
            // The server's message text travels with the success value as its second argument.
            continuation.resume(DalraVexResult.Success(rspFromChannelMessage.chatMessage, rspFromChannelMessage.message))
        } else {
            // The two failure causes get different texts. Code 0 with no chatMessage becomes
            // failure(0, fixed empty-response text), so code 0 is kept. A non-zero code passes the
            // server's message on: code 5 gives failure(5, message), and a decode failure gives
            // failure(-1, null).
            val errMsg = if (rspFromChannelMessage != null && rspFromChannelMessage.code == 0 && rspFromChannelMessage.chatMessage == null)
                "请求响应为空"
            else rspFromChannelMessage?.message
            LogModule.MessageCenter.error("queryMessage($tag, $timestamp): 请求返回错误 (${rspFromChannelMessage?.code ?: -1}) $errMsg", true)
            continuation.resume(DalraVexResult.failure(rspFromChannelMessage?.code ?: -1, errMsg))
        }
    }

    /**
     * Transport failures never reach decoding; the failure text comes from networkUtil's mapping
     * of code and msg, while the log keeps the raw msg.
     */
    override fun onFail(code: Int, msg: String?) {
        LogModule.MessageCenter.error("queryMessage($tag, $timestamp): 请求失败 ($code) $msg", true)
        continuation.resume(DalraVexResult.failure(code, repository.networkUtil.mapErrorMessage(code, msg)))
    }
}
