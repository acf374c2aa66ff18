/*
 * Turns the pub/sub channel's reply to a history-message request into the result of a suspended
 * coroutine. onSuccess decodes the UTF-8 payload as HistoryMsgRsp, logs a shortened copy, and
 * resumes the continuation with the message list when the code is 0, or with a failure otherwise.
 * onFail resumes with a failure whose text comes from the repository's networkUtil mapping. Every
 * path resumes the continuation exactly once, so an instance serves a single request.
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

/**
 * queryHistoryMessage 回调
 */
class QueryHistoryMessageCallback(
    private val tag: String,
    private val continuation: Continuation<DalraVexResult<List<ChatMessage>>>,
    private val repository: MessageRemoteDataSourceImpl,
) : ChannelRequestCallback {
    override fun onSuccess(message: ChannelMessage) {
        // Any exception thrown inside this block, whether from decoding or from building the log
        // text, is logged and becomes null. A malformed payload therefore ends in the failure
        // branch below instead of escaping the SDK callback.
        val decoded: Any? = try {
            val content = String(message.content, Charsets.UTF_8)
            val result: Any = json.decodeFromString<HistoryMsgRsp>(content)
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
            // The shrunk copy is used only for the log line; the block yields the decoded response
            // as it was parsed.
            result
        } catch (e: Exception) {
            LogModule.PubSub.error("decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(e)}", true)
            null
        }
        // A null here means decoding failed, and the nullable cast lets the check below treat that
        // the same way as a server error.
        val rspFromChannelMessage = decoded as HistoryMsgRsp?
        if (rspFromChannelMessage != null && rspFromChannelMessage.code == 0) {
            val messageList = rspFromChannelMessage.messages

            LogModule.MessageCenter.info("queryHistoryMessage($tag): 请求成功，获取到 ${messageList.size} 条消息", true)
            // toList hands the caller its own list instance. An empty list with code 0 still
            // counts as success.
            continuation.resume(DalraVexResult.Success(messageList.toList(), ""))
        } else {
            LogModule.MessageCenter.error("queryHistoryMessage($tag): 请求返回错误 (${rspFromChannelMessage?.code ?: -1}) ${rspFromChannelMessage?.message}", true)
            // With a null response, both code and message fall back, so a decode failure resumes
            // as failure(-1, null).
            continuation.resume(DalraVexResult.failure(rspFromChannelMessage?.code ?: -1, rspFromChannelMessage?.message))
        }
    }

    /**
     * Transport-level failures skip decoding entirely, and networkUtil turns code and msg into the
     * message the failure carries.
     */
    override fun onFail(code: Int, msg: String?) {
        LogModule.MessageCenter.error("queryHistoryMessage($tag): 请求失败 ($code) $msg", true)
        continuation.resume(DalraVexResult.failure(code, repository.networkUtil.mapErrorMessage(code, msg)))
    }
}
