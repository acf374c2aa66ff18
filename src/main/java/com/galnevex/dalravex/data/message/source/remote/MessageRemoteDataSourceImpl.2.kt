package com.galnevex.dalravex.data.message.source.remote

import android.content.Context
import android.util.Log
import base.BaseRemoteDataSource
import com.ximalaya.pubsubsdk.model.SubModel
import com.galnevex.dalravex.data.api.ApiConfig
import com.galnevex.dalravex.data.message.model.DeleteAllSessionsByCharacterRequest
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.SessionDetail
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.pubsub.model.correspond.ChatMsgReq
import com.galnevex.dalravex.pubsub.model.correspond.ChatReadReq
import com.galnevex.dalravex.pubsub.model.correspond.ChatSessionListReq
import com.galnevex.dalravex.pubsub.model.correspond.CreateSessionReq
import com.galnevex.dalravex.pubsub.model.correspond.DelSessionReq
import com.galnevex.dalravex.pubsub.model.correspond.EditMessageReq
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgReq
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiReq
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgReq
import com.galnevex.dalravex.pubsub.model.correspond.InspirationReq
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageReq
import com.galnevex.dalravex.pubsub.model.correspond.QueryUserHistoryReq
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.net.NetworkInfoProvider
import compose.ComposableItemContent
import compose.ComposeNodeFactory
import app.ids.ChannelKey
import ids.json
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.encodeToString
import signal.SignalListener
import source.MessageDataSource
import source.StreamingChunkListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 将请求序列化为 JSON 字节数组，失败时记录日志并返回 null
 */
private inline fun <reified T> T.reqToByteArray(): ByteArray? =
    try {
        // The serializer is chosen from the static type T, so callers must call this on the
        // concrete request type. The JSON text is encoded as UTF-8 bytes.
        json.encodeToString(this).toByteArray(Charsets.UTF_8)
    } catch (e: Exception) {
        // Every Exception is caught here, so callers only ever see null and must handle it
        // themselves.
        val stackTraceString = Log.getStackTraceString(e)
        // The message embeds the request's own toString() output.
        LogModule.SerializationModule.error("reqToByteArray<$this> error: $stackTraceString", true)
        null
    }

/**
 * 消息远程数据源实现
 *
 * 通过 PubSub 通道和 HTTP 接口收发消息与会话数据
 */
class MessageRemoteDataSourceImpl(
    private val context: Context,
    private val apiService: ApiConfig,
    private val pubSubManager: PubSubManager,
    private val networkUtil: NetworkInfoProvider
) : BaseRemoteDataSource(),
    MessageDataSource {

    /**
     * This is the cache behind getSubModel. It is only read or written through getOrPut.
     */
    private val subModels: MutableMap<String, SubModel> = mutableMapOf()
    override fun addStatusListener(statusListener: PubSubManager.StatusListener) {
        pubSubManager.addStatusListener(statusListener)
    }
    override fun addStreamListener(listener: SignalListener) {
        pubSubManager.addStreamListener(listener)
    }
    override fun removeStreamListener(listener: SignalListener) {
        pubSubManager.removeStreamListener(listener)
    }
    override fun getCurrentSubModel(): SubModel {
        return pubSubManager.currentSubModel
    }
    override fun addChannelListener(
        subModel: SubModel,
        listener: PubSubManager.ChannelMessageListener
    ) {
        pubSubManager.addChannelListener(
            subModel,
            listener
        )
    }
    override fun addCurrentChannelListener(listener: PubSubManager.ChannelMessageListener) {
        pubSubManager.addCurrentChannelListener(listener)
    }
    override fun removeChannelListener(
        subModel: SubModel,
        listener: PubSubManager.ChannelMessageListener
    ) {
        pubSubManager.removeChannelListener(
            subModel,
            listener
        )
    }
    override fun removeCurrentChannelListener(listener: PubSubManager.ChannelMessageListener) {
        pubSubManager.removeCurrentChannelListener(listener)
    }
    override fun login(loginSuccessAction: ComposeNodeFactory) {
        pubSubManager.login { loginSuccessAction.invoke() }
    }
    override fun logout() {
        pubSubManager.logout()
    }
    override fun subscribeChannel(subModel: SubModel, handler: ComposableItemContent?) {
        pubSubManager.subscribeChannel(subModel, handler)
    }
    override fun unsubscribeChannel(subModel: SubModel, handler: ComposableItemContent?) {
        pubSubManager.unsubscribeChannel(subModel, handler)
    }
    override fun getSubModel(sessionId: String): SubModel {
        // Each key gets exactly one SubModel for the life of this instance, so repeated calls
        // return the same object. Entries are never removed here. Whatever string is passed
        // (session id, message id or uid) is used as-is as the SessionChannel key.
        return subModels.getOrPut(sessionId) { ChannelKey.SessionChannel(sessionId).toSubModel() }
    }

    override suspend fun createSession(
        uid: Long,
        characterId: Long,
        sceneId: Int,
        isNew: Boolean
    ) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = CreateSessionReq(
            uid,
            characterId,
            sceneId,
            isNew
        )
        val data = req.reqToByteArray()
        // A serialization failure resumes the continuation with code -1, and the return skips the
        // send. That keeps the continuation to a single resume. Without the return, the caller
        // would also get a second resume from the callback.
        if (data == null) {
            LogModule.MessageCenterModule.error("createSession($uid, $characterId, $sceneId, $isNew): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        // The continuation is handed to the callback, which is then responsible for resuming it.
        // The coroutine stays suspended until that happens. This request goes to the current
        // channel, not a per-session channel.
        pubSubManager.sendMessageToCurrentChannel("CreateSessionReq", data, CreateSessionCallback(
            uid = uid,
            characterId = characterId,
            sceneId = sceneId,
            isNew = isNew,
            continuation = continuation,
            messageDataSource = this
        ))
    }

    override suspend fun queryUserHistory(
        uid: String
    ) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = QueryUserHistoryReq(uid)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("queryUserHistory($uid): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        // Unlike createSession, this request is routed through the channel keyed by uid.
        pubSubManager.sendChannelMessage(
            channel = getSubModel(uid),
            messageType = "QueryUserHistoryReq",
            content = data,
            QueryUserHistoryCallback(uid,continuation,this)
        )
    }

    override suspend fun queryMessage(
        messageId: String,
        sessionId: Long
    ) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = QueryMessageReq(sessionId,messageId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("queryMessage($messageId, $sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        LogModule.MessageCenterModule.info("queryMessage($messageId, $sessionId): 请求消息详情")
        pubSubManager.sendChannelMessage(
            channel = getSubModel(messageId),
            messageType = "QueryMessageReq",
            content = data,
            QueryMessageCallback(messageId,sessionId,continuation,this)
        )
    }

    override suspend fun loadSessions() =
        suspendCoroutine<DalraVexResult<Any?>> { continuation ->
            val req = ChatSessionListReq(20)
            val data = req.reqToByteArray()
            if (data == null) {
                LogModule.MessageCenterModule.error("loadSessions: 请求构建失败", true)
                continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
                return@suspendCoroutine
            }
            pubSubManager.sendMessageToCurrentChannel(
                messageType = "ChatSessionListReq",
                content = data,
                LoadSessionsCallback(continuation,this)
            )
        }

    override suspend fun editMessage(
        messageId: String,
        sessionId: Long,
        newContent: String
    ) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = EditMessageReq(sessionId,newContent,messageId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("editMessage($messageId, $sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            channel = getSubModel(messageId),
            messageType = "EditMessageReq",
            content = data,
            EditMessageCallback(messageId,sessionId,continuation,this)
        )
    }

    override suspend fun sendMessage(
        sessionId: String,
        characterId: Long,
        content: String
    ) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = ChatMsgReq(
            sessionId,
            characterId,
            1,
            content
        )
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("sendMessage($sessionId, $characterId, $content): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            channel = getSubModel(sessionId),
            messageType = "ChatMsgReq",
            content = data,
            SendMessageCallback(sessionId,characterId,content,continuation,this)
        )
    }

    override suspend fun refreshAiMessage(
        targetMessageId: String,
        targetSessionId: Long,
        source: Long
    ) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = FreshAiReq(
            source,
            targetSessionId,
            targetMessageId
        )
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("refreshAiMessage($source, $targetSessionId, $targetMessageId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            channel = getSubModel(targetMessageId),
            messageType = "FreshAiReq",
            content = data,
            AiMessageCallback(source,targetSessionId,targetMessageId,continuation,this)
        )
    }

    suspend fun sendFeedbackMessage(
        sessionId: String,
        messageId: Long,
        feedbackId: Int,
        isCancel: Boolean
    ) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        var req = if (feedbackId == 1) FeedbackMsgReq(
            sessionId,
            messageId,
            isCancel
        ) else FeedbackMsgReq(
            sessionId,
            messageId,
            dislike_cancel = isCancel
        )
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("feedbackMessage($sessionId, $messageId, $feedbackId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        // This logs the whole request object, not only the ids.
        LogModule.MessageCenterModule.info("feedbackMessage($sessionId, $messageId, $feedbackId): 请求 $req")
        pubSubManager.sendChannelMessage(
            channel = getSubModel(sessionId),
            messageType = "FeedbackMsgReq",
            content = data,
            FeedbackMessageCallback(sessionId,messageId,feedbackId,continuation,this)
        )
    }

    /**
     * This call does not wait for a reply and returns nothing. A serialization failure is only
     * logged, so the caller cannot tell it apart from success.
     */
    override suspend fun markMessageAsRead(sessionId: String) {
        val req = ChatReadReq(sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("markMessageAsRead($sessionId): 请求构建失败", true)
            return
        }
        // MarkReadCallback gets no continuation and no reference to this data source.
        pubSubManager.sendChannelMessage(
            channel = getSubModel(sessionId),
            messageType = "ChatReadReq",
            content = data,
            MarkReadCallback(sessionId)
        )
    }

    override suspend fun deleteSession(sessionId: String) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = DelSessionReq(sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("deleteSession($sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        // Like createSession and loadSessions, this is sent on the current channel instead of the
        // session's own channel.
        pubSubManager.sendMessageToCurrentChannel(
            messageType = "DelSessionReq",
            content = data,
            callback = DeleteSessionCallback(
                sessionId,
                continuation,
                this
            )
        )
    }

    /**
     * The streaming variants are not suspend functions. Results and errors arrive only through the
     * StreamingChunkListener.
     */
    override fun sendStreamMessage(
        sessionId: String,
        characterId: Long,
        content: String,
        callback: StreamingChunkListener
    ) {
        val req = ChatMsgReq(sessionId, characterId, 1, content)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("sendStreamMessage($sessionId, $characterId, $content): 请求构建失败", true)
            // On a build failure, onError is called synchronously before this method returns, with
            // code -1 and the flag true. No stream is started.
            callback.onError(-1, "请求构建失败", true)
            return
        }
        pubSubManager.sendStreamMessage(
            channel = getSubModel(sessionId),
            messageType = "ChatMsgReq",
            content = data,
            ChannelMessageCallback(
                sessionId,characterId, content,
                callback, this
            )
        )
    }

    override fun refreshAiStreamMessage(
        sessionId: String,
        messageId: Long,
        source: Long,
        callback: StreamingChunkListener
    ) {
        // The positional order here is source, messageId, sessionId.
        val req = FreshAiReq(source, messageId, sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("refreshAiStreamMessage($source, $messageId, $sessionId): 请求构建失败", true)
            callback.onError(-1, "请求构建失败", true)
            return
        }
        pubSubManager.sendStreamMessage(
            channel = getSubModel(sessionId),
            messageType = "FreshAiReq",
            content = data,
            RefreshAiStreamCallback(
                source, messageId, sessionId,
                callback, this
            )
        )
    }

    /**
     * No request body is serialized here. The offset is passed straight to the pub/sub manager and
     * also recorded in the callback.
     */
    override fun resumeStreamMessage(sessionId: String, offset:Long, callback: StreamingChunkListener) {
        pubSubManager.resumeStreamMessage(getSubModel(sessionId),offset,ResumeStreamCallback(sessionId,offset,callback,this))
    }

    /**
     * Both feedback entry points pass their first parameter into sendFeedbackMessage's sessionId
     * slot, which also selects the channel.
     */
    override suspend fun sendLikeFeedback(
        messageId: String,
        sessionId: Long, isCancel: Boolean
    ) = sendFeedbackMessage(messageId,sessionId,1,isCancel)

    override suspend fun sendDislikeFeedback(
        messageId: String,
        sessionId: Long,
        isCancel: Boolean
    ) = sendFeedbackMessage(messageId,sessionId,2,isCancel)

    override suspend fun queryHistoryMessage(
        sessionId: String,
        messageId: Long,
        limit: Int
    ) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = HistoryMsgReq(messageId,limit,sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("queryHistoryMessage($sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            channel = getSubModel(sessionId),
            messageType = "HistoryMsgReq",
            content = data,
            QueryHistoryMessageCallback(sessionId,continuation,this)
        )
    }

    override suspend fun requestInspiration(sessionId: String) = suspendCoroutine<DalraVexResult<Any?>> { continuation ->
        val req = InspirationReq(sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenterModule.error("requestInspiration($sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            channel = getSubModel(sessionId),
            messageType = "InspirationReq",
            content = data,
            InspirationCallback(sessionId,continuation,this)
        )
    }

    /**
     * 删除指定数字人下的所有会话记录，通过 HTTP 接口实现
     *
     * @param characterId 数字人 ID
     * @param type 删除类型
     * @return DalraVexResult<Boolean> 操作结果
     */
    override suspend fun deleteAllSessionsByCharacter(characterId: Long, type:Int): DalraVexResult<Boolean> {
        LogModule.MessageCenterModule.info(
            "deleteAllSessionsByCharacter($characterId, $type): 发送HTTP请求"
        )
        val request = DeleteAllSessionsByCharacterRequest(characterId,type)
        // Any exception, whether network or deserialization, is turned into a failure response.
        // The result type therefore never signals an error by throwing.
        val response: ApiResponse<Boolean> = try {
            apiService.client.post(apiService.baseUrl + "/session/manage/delete/by/characterId") {
                contentType(ContentType.Application.Json)
                // The request body is serialized as JSON because of the content type set just
                // above.
                setBody<Any>(request)
            }.body<ApiResponse<Boolean>>()
        } catch (e: Exception) {
            LogModule.NetworkModule.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.failure(msg = "网络请求失败")
        }
        return if (response.isSuccess()) {
            LogModule.MessageCenterModule.info(
                "deleteAllSessionsByCharacter($characterId): HTTP请求成功"
            )
            // When the server reports success with a null data field, the result is treated as
            // true. When msg is null, a default message is used.
            DalraVexResult.Success(response.data?:true,response.msg?:"删除成功")
        } else {
            LogModule.MessageCenterModule.error(
                "deleteAllSessionsByCharacter($characterId): HTTP请求返回错误 (${response.code}) ${response.msg}",
                true
            )
            // A missing error code falls back to -1, the same code used for local failures.
            DalraVexResult.failure(response.code?:-1,response.msg?:"删除失败")
        }
    }

    override suspend fun getSessionDetail(sessionId: String): DalraVexResult<Any?> =
            try {
                val params = mapOf("sessionId" to sessionId)
                // Every map entry becomes a URL query parameter. For example, sessionId "abc" is
                // sent as ?sessionId=abc.
                val response = apiService.client.get(apiService.baseUrl + "/session/api/detail") {
                    for ((key, value) in params) {
                        parameter(key, value)
                    }
                }.body<ApiResponse<SessionDetail>>()
                when {
                    // Unlike deleteAllSessionsByCharacter, a success flag with null data is
                    // reported as a failure here.
                    response.isSuccess() && response.data != null -> {
                        DalraVexResult.Success(response.data,"")
                    }
                    else -> {
                        LogModule.MessageCenterModule.error(
                            "getSessionDetail($sessionId): 获取会话详情失败 -> (${response.code}) ${response.msg}",
                            true
                        )
                        // The msg value is passed through even when it is null.
                        DalraVexResult.failure(response.code?:-1,response.msg)
                    }
                }
            } catch (e: Exception) {
                LogModule.MessageCenterModule.error(
                    "getSessionDetail($sessionId): 获取会话详情失败 -> ${e.message}",
                    true
                )
                // The failure carries e.message, which can be null for some exceptions.
                DalraVexResult.failure(-1,e.message)
            }
}
