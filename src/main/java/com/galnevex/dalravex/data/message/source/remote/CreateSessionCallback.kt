/*
 * Turns the raw bytes of a session-creation reply into a DalraVexResult for a suspended caller.
 * onSuccess decodes the UTF-8 payload as CreateSessionRsp, logs it, and then checks the code and
 * the session id. onFail handles requests that got no usable reply. Each invocation calls
 * resumeWith once; the id, count and flag values appear only in log lines.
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
import com.galnevex.dalravex.pubsub.model.correspond.CreateSessionRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.utils.log.LogModule
import pubsubcallback.ChannelRequestCallback
import kotlin.coroutines.Continuation

/**
 * Bridges a pub/sub reply for session creation into a suspended call. Every path resumes the
 * continuation with Result.success, so errors arrive as DalraVexResult.failure and never as an
 * exception.
 */
class CreateSessionCallback(
    val idA: Long,
    val idB: Long,
    val count: Int,
    val flag: Boolean,
    val continuation: Continuation<DalraVexResult<Pair<String, Boolean>>>,
    val dataSource: MessageRemoteDataSourceImpl
): ChannelRequestCallback {

    override fun onSuccess(message: ChannelMessage) {
        // Any exception while reading or decoding is logged and turned into null, so a malformed
        // payload ends in the error branch below instead of escaping the callback.
        val decoded: Any? = try {
            val content = String(message.content, Charsets.UTF_8)
            val value: Any = json.decodeFromString(CreateSessionRsp.serializer(), content)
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
        // A null from the catch block casts cleanly to the nullable type, so every later access
        // uses safe calls until the check below has ruled null out.
        val createSessionRsp = decoded as CreateSessionRsp?
        if (createSessionRsp?.code != 0 || createSessionRsp.data?.sessionId.isNullOrEmpty()) {
            // Failure is chosen when the code is not 0, when the reply is null, or when the
            // session id is null or empty. For example, code 0 with sessionId "" still fails, and
            // the result carries code 0 with the server's message.
            LogModule.MessageCenter.error("createSession($idA, $idB, $count, $flag): 请求返回错误 ${createSessionRsp?.data?.sessionId} (${createSessionRsp?.code ?: -1}) ${createSessionRsp?.message}", true)
            // A null reply, such as one left by a decode error, yields code -1 and a null message.
            continuation.resumeWith(Result.success(DalraVexResult.failure(createSessionRsp?.code ?: -1, createSessionRsp?.message)))
            return
        }
        LogModule.MessageCenter.info("createSession($idA, $idB, $count, $flag): 请求成功")
        // Reaching here means code was 0 and sessionId was non-empty, which requires non-null
        // data. The Boolean comes from isNewSession on the reply itself, not from data.
        val res = Pair(createSessionRsp.data!!.sessionId, createSessionRsp.isNewSession)
        continuation.resumeWith(Result.success(DalraVexResult.Success(res, "")))
    }


    override fun onFail(code: Int, msg: String?) {
        LogModule.MessageCenter.error("createSession($idA, $idB, $count, $flag): 请求失败 ($code) $msg", true)
        // Unlike the reply-error path, this path passes the message through
        // networkUtil.mapErrorMessage together with the transport code, and it keeps the code
        // unchanged.
        continuation.resumeWith(Result.success(DalraVexResult.failure(code, dataSource.networkUtil.mapErrorMessage(code, msg))))
    }
}
