/*
 * Turns a session-deletion reply into a DalraVexResult<Boolean> for a suspended caller. onSuccess
 * decodes the UTF-8 payload as DelSessionRsp and judges it only by its code. onFail handles
 * requests that never produced a reply. sessionId appears only in log lines, and the data source
 * is used only to map transport error messages.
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
import com.galnevex.dalravex.pubsub.model.correspond.DelSessionRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.utils.log.LogModule
import pubsubcallback.ChannelRequestCallback
import kotlin.coroutines.Continuation

/**
 * Bridges a pub/sub reply for session deletion into a suspended call. Each path resumes once with
 * Result.success, and failures travel as DalraVexResult.failure.
 */
class DeleteSessionCallback(
    val sessionId: String,
    val continuation: Continuation<DalraVexResult<Boolean>>,
    val dataSource: MessageRemoteDataSourceImpl
): ChannelRequestCallback {

    override fun onSuccess(message: ChannelMessage) {
        // Decode and logging errors are caught and become null, which the code check below then
        // treats as a failure.
        val decoded: Any? = try {
            val content = String(message.content, Charsets.UTF_8)
            val value: Any = json.decodeFromString(DelSessionRsp.serializer(), content)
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
        val deleteSessionRsp = decoded as DelSessionRsp?
        if (deleteSessionRsp?.code != 0) {
            // Only the code is checked: any reply with code 0 counts as success, whatever else it
            // holds. A null reply does not compare equal to 0, so decode errors land here with
            // code -1 and a null message.
            LogModule.MessageCenter.error("deleteSession($sessionId): 请求返回错误 (${deleteSessionRsp?.code ?: -1}) ${deleteSessionRsp?.message}", true)
            continuation.resumeWith(Result.success(DalraVexResult.failure(deleteSessionRsp?.code ?: -1, deleteSessionRsp?.message)))
            return
        }
        LogModule.MessageCenter.info("deleteSession($sessionId): 请求成功")
        // The Boolean is always true and failures never reach this line, so callers get either
        // Success(true) or a failure.
        continuation.resumeWith(Result.success(DalraVexResult.Success(true, "")))
    }

    override fun onFail(code: Int, msg: String?) {
        LogModule.MessageCenter.error("deleteSession($sessionId): 请求失败 ($code) $msg", true)
        // Transport failures keep their code and get a message from networkUtil.mapErrorMessage.
        // The reply errors above pass the server message through unchanged.
        continuation.resumeWith(Result.success(DalraVexResult.failure(code, dataSource.networkUtil.mapErrorMessage(code, msg))))
    }
}
