/*
 * Turns the reply to an inspiration request on a pub/sub channel into a DalraVexResult and hands
 * it to a waiting coroutine through its Continuation. The channel calls either onSuccess with a
 * raw message or onFail with an error code, and each path in both methods calls resume exactly
 * once. onSuccess decodes UTF-8 JSON into InspirationRsp, logs a shortened copy, then maps the
 * response code and inspiration list to Success or failure. onFail only logs the error and maps
 * its text through the data source's networkUtil.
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
import com.galnevex.dalravex.pubsub.model.correspond.InspirationRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.utils.log.LogModule
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.serialization.decodeFromString
import app.ids.json
import app.ids.mapErrorMessage

/**
 * 请求灵感 - 回调
 * */
internal class InspirationCallback(
    private val requestId: String,
    private val continuation: Continuation<DalraVexResult<List<String>>>,
    private val dataSource: MessageRemoteDataSourceImpl,
) : ChannelRequestCallback {

    override fun onSuccess(message: ChannelMessage) {
        // 解析消息
        val rsp: InspirationRsp? = try {
            // Message bytes are read as UTF-8 JSON; any decode exception is caught below and turns
            // rsp into null.
            val content = String(message.content, Charsets.UTF_8)
            val decoded = json.decodeFromString<InspirationRsp>(content)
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
        // Success needs both a decoded reply and code 0. Example: code 0 with an empty or null
        // list resumes failure(-1, ...); a decode failure leaves rsp null and resumes failure(-1,
        // null); code 7 with message "busy" resumes failure(7, "busy").
        if (rsp != null && rsp.code == 0) {
            if (!rsp.inspirations.isNullOrEmpty()) {
                continuation.resume(DalraVexResult.Success(rsp.inspirations, ""))
            } else {
                continuation.resume(DalraVexResult.failure(-1, "请求数据为空"))
            }
        } else {
            LogModule.MessageCenter.error(
                "requestInspiration($requestId): 请求返回错误 (${rsp?.code ?: -1}) ${rsp?.message}",
                true,
            )
            continuation.resume(DalraVexResult.failure(rsp?.code ?: -1, rsp?.message))
        }
    }

    override fun onFail(code: Int, message: String?) {
        LogModule.MessageCenter.error("requestInspiration($requestId): 请求失败 ($code) $message", true)
        // mapErrorMessage gets both the raw code and message, so the resumed text may differ from
        // the text logged above.
        val msg = dataSource.networkUtil.mapErrorMessage(code, message)
        continuation.resume(DalraVexResult.failure(code, msg))
    }

}
