/*
 * Turns a message-edit reply into the edited ChatMessage for a suspended caller. onSuccess decodes
 * the UTF-8 payload as EditMessageRsp, requires code 0 plus non-null data, and hands that data
 * back. onFail handles requests that produced no reply. messageKey and messageId only label log
 * lines, and the data source supplies networkUtil for mapping transport errors.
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
import com.galnevex.dalravex.pubsub.model.correspond.EditMessageRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.utils.log.LogModule
import pubsubcallback.ChannelRequestCallback
import kotlin.coroutines.Continuation

/**
 * Bridges a pub/sub reply for a message edit into a suspended call. It resumes once, with either
 * the edited ChatMessage or a DalraVexResult.failure.
 */
class EditMessageCallback(
    val messageKey: String,
    val messageId: Long,
    val continuation: Continuation<DalraVexResult<ChatMessage>>,
    val dataSource: MessageRemoteDataSourceImpl
): ChannelRequestCallback {

    override fun onSuccess(message: ChannelMessage) {
        // Exceptions from decoding or from building the log line are caught here and yield null.
        val decoded: Any? = try {
            val content = String(message.content, Charsets.UTF_8)
            val value: Any = json.decodeFromString(EditMessageRsp.serializer(), content)
            // Shrink message contents so the logged response stays short
            val printable = when (value) {
                is ChatMessage -> value.print()
                is ChatMsgRsp -> value.copy(data = value.data?.shrinkContentForPrint())
                is ChatSessionListRsp -> value.copy(sessions = value.sessions?.map { session ->
                    session.copy(latestMessage = session.latestMessage?.shrinkContentForPrint())
                })
                is FeedbackMsgRsp -> value.copy(chatMessage = value.chatMessage?.shrinkContentForPrint())
                is FreshAiRsp -> value.copy(data = value.data?.shrinkContentForPrint())
                is HistoryMsgRsp -> value.copy(messages = value.messages.map { it.shrinkContentForPrint() })
                is QueryMessageRsp -> value.copy(chatMessage = value.chatMessage?.shrinkContentForPrint())
                else -> value
            }
            LogModule.PubSub.debug("rspFromChannelMessage(${message.messageName}) -> $printable", true)
            value
        } catch (e: Exception) {
            LogModule.PubSub.error("decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(e)}", true)
            null
        }
        val editMessageRsp = decoded as EditMessageRsp?
        if (editMessageRsp?.code != 0 || editMessageRsp.data == null) {
            // Two failure shapes are told apart: code 0 with null data gets a fixed text, and
            // anything else keeps the server's message. For example, code 0 with no data gives
            // failure(0, fixed text), code 7 gives failure(7, its message), and a null reply gives
            // failure(-1, null).
            val errMsg = if (editMessageRsp?.code == 0 && editMessageRsp.data == null) {
                "请求响应为空"
            } else {
                editMessageRsp?.message
            }
            LogModule.MessageCenter.error("editMessage($messageKey, $messageId): 请求返回错误 (${editMessageRsp?.code ?: -1}) $errMsg", true)
            continuation.resumeWith(Result.success(DalraVexResult.failure(editMessageRsp?.code ?: -1, errMsg)))
            return
        }
        // data is non-null here because the failure branch above caught every null-data case. Its
        // print() form is what gets logged.
        LogModule.MessageCenter.info("editMessage($messageKey, $messageId): 请求成功，获取到消息 -> ${editMessageRsp.data!!.print()}", true)
        // The message decoded from the reply is returned as it is, with an empty string as the
        // result message.
        continuation.resumeWith(Result.success(DalraVexResult.Success(editMessageRsp.data!!, "")))
    }

    override fun onFail(code: Int, msg: String?) {
        LogModule.MessageCenter.error("editMessage($messageKey, $messageId): 请求失败 ($code) $msg", true)
        // The transport code is kept, and its message comes from networkUtil.mapErrorMessage,
        // unlike the reply-error path, which passes the server text through unchanged.
        continuation.resumeWith(Result.success(DalraVexResult.failure(code, dataSource.networkUtil.mapErrorMessage(code, msg))))
    }
}
