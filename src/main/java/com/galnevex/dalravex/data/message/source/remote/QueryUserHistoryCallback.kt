/*
 * Reports, as a Boolean, whether the server accepted a user-history query sent over the pub/sub
 * channel. onSuccess decodes the UTF-8 payload as QueryUserHistoryRsp, logs it, and resumes the
 * continuation; onFail resumes with a mapped network failure. Unlike the other query callbacks, a
 * non-zero code or an undecodable payload still resumes with Success carrying false. Here, a
 * failure result means the request itself failed at transport level.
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
import com.galnevex.dalravex.pubsub.model.correspond.QueryUserHistoryRsp
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.serialization.decodeFromString
import pubsubcallback.ChannelRequestCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class QueryUserHistoryCallback(
    private val tag: String,
    private val continuation: Continuation<DalraVexResult<Boolean>>,
    private val repository: MessageRemoteDataSourceImpl,
) : ChannelRequestCallback {
    override fun onSuccess(message: ChannelMessage) {
        // Decoding and logging share one try, so an exception from either yields null, which the
        // branch below reports as false.
        val decoded: Any? = try {
            val content = String(message.content, Charsets.UTF_8)
            val result: Any = json.decodeFromString<QueryUserHistoryRsp>(content)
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
        // A null here stands for a payload that failed to decode.
        val rspFromChannelMessage = decoded as QueryUserHistoryRsp?
        if (rspFromChannelMessage != null && rspFromChannelMessage.code == 0) {

            LogModule.MessageCenter.info("queryUserHistory($tag): 请求成功")
            // Only code 0 gives true; nothing of the response beyond its message is passed on.
            continuation.resume(DalraVexResult.Success(true, rspFromChannelMessage.message))
        } else {
            LogModule.MessageCenter.error("queryUserHistory($tag): 请求返回错误 (${rspFromChannelMessage?.code ?: -1}) ${rspFromChannelMessage?.message}", true)
            // For example, code 7 with a null message resumes Success(false, fixed unknown-error
            // text). A decode failure resumes the same way, because the null response has no
            // message to offer.
            continuation.resume(
                DalraVexResult.Success(
                    false,
                    rspFromChannelMessage?.message ?: "未知错误"
                )
            )
        }
    }

    /**
     * This is the only path that resumes with a failure; networkUtil maps code and msg to the
     * message it carries.
     */
    override fun onFail(code: Int, msg: String?) {
        LogModule.MessageCenter.error("queryUserHistory($tag): 请求失败 ($code) $msg", true)
        continuation.resume(DalraVexResult.failure(code, repository.networkUtil.mapErrorMessage(code, msg)))
    }
}
