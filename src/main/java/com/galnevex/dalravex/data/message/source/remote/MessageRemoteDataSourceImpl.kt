/*
 * Sends message and session requests to a chat backend over publish-subscribe channels, turns the
 * replies into `DalraVexResult` values, and serves two session operations over HTTP. Each
 * suspending request serializes a request object with `reqToByteArray` and hands it to
 * `PubSubManager` with a callback object that holds the coroutine's `Continuation`. The callback
 * decodes the reply with `rspFromChannelMessage` and resumes the coroutine with success or
 * failure. Streaming sends report through a caller-supplied `StreamMessageCallback` instead of
 * suspending. Per-session channel descriptors are cached in `subModels`, so repeated requests for
 * one key reuse the same `SubModel`.
 */
package com.galnevex.dalravex.data.message.source.remote

import android.content.Context
import android.util.Log
import app.ids.ChannelKey
import app.ids.json
import app.ids.mapErrorMessage
import com.galnevex.dalravex.data.source.BaseRemoteDataSource
import pubsubcallback.ChannelRequestCallback
import pubsubcallback.SignalListener
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.model.SubModel
import com.galnevex.dalravex.data.api.ApiService
import com.galnevex.dalravex.data.message.model.DeleteAllSessionsByCharacterRequest
import com.galnevex.dalravex.data.model.ApiResponse
import com.galnevex.dalravex.data.model.SessionDetail
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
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
import com.galnevex.dalravex.pubsub.model.correspond.ChatMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.ChatReadRsp
import com.galnevex.dalravex.pubsub.model.correspond.ChatSessionListRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryUserHistoryReq
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.net.NetworkInfoProvider
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 将请求序列化为 JSON 字节数组，失败时记录日志并返回 null
 */
private inline fun <reified T> T.reqToByteArray(): ByteArray? =
    try {
        // Uses the shared `json` instance with the reified type, so the static type `T` selects
        // the serializer, and encodes the text as UTF-8 bytes.
        json.encodeToString(this).toByteArray(Charsets.UTF_8)
    } catch (e: Exception) {
        // Any encoding exception is caught here, so callers only ever see null and must report a
        // build failure themselves.
        val stackTraceString = Log.getStackTraceString(e)
        LogModule.PubSub.error("reqToByteArray<$this> error: $stackTraceString", true)
        null
    }

/**
 * 消息远程数据源实现
 *
 * 通过 PubSub 通道和 HTTP 接口收发消息与会话数据
 */
class MessageRemoteDataSourceImpl(
    private val context: Context,
    private val apiService: ApiService,
    internal val pubSubManager: PubSubManager,
    internal val networkUtil: NetworkInfoProvider
) : BaseRemoteDataSource(),
    MessageRemoteDataSource {

    /**
     * Caches one `SubModel` per key string for the life of this instance. Entries are added by
     * `getSessionSubModel` and never removed, and the map is not synchronized.
     */
    private val subModels: MutableMap<String, SubModel> = mutableMapOf()
    override fun addStatusListener(statusListener: PubSubManager.StatusListener) {
        pubSubManager.addStatusListener(statusListener)
    }
    override fun removeStatusListener(statusListener: PubSubManager.StatusListener) {
        pubSubManager.removeStatusListener(statusListener)
    }
    override fun addSignalMsgListener(listener: SignalListener) {
        pubSubManager.addStreamListener(listener)
    }
    override fun removeSignalMsgListener(listener: SignalListener) {
        pubSubManager.removeStreamListener(listener)
    }
    /**
     * The "system" channel here is whatever `PubSubManager` reports as its current channel. The
     * system listener methods below likewise map onto the current-channel listener calls.
     */
    override fun getSystemSubModel(): SubModel {
        return pubSubManager.getCurrentSubModel()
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
    override fun addSystemChannelListener(listener: PubSubManager.ChannelMessageListener) {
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
    override fun removeSystemChannelListener(listener: PubSubManager.ChannelMessageListener) {
        pubSubManager.removeCurrentChannelListener(listener)
    }
    /**
     * The action is invoked from the login completion callback, so it runs only after
     * `PubSubManager.login` reports success, not at call time.
     */
    override fun runWhenReady(loginSuccessAction: () -> Unit) {
        pubSubManager.login { loginSuccessAction.invoke() }
    }
    override fun stop() {
        pubSubManager.logout()
    }
    /**
     * Passes a null completion callback, so the result of subscribing or unsubscribing is not
     * observed here.
     */
    override fun subscribe(subModel: SubModel) {
        pubSubManager.subscribeChannel(subModel, null)
    }
    override fun unsubscribe(subModel: SubModel) {
        pubSubManager.unsubscribeChannel(subModel, null)
    }
    override fun getSessionSubModel(sessionId: String): SubModel {
        // Builds the descriptor from `ChannelKey.SessionChannel` only on the first call for a key.
        // For example, two calls with "s1" return the same `SubModel` instance.
        return subModels.getOrPut(sessionId) { ChannelKey.SessionChannel(sessionId).toSubModel() }
    }

    /**
     * Suspends until `CreateSessionCallback` resumes the continuation, or resumes at once with
     * failure(-1) if the request cannot be serialized. The request goes to the current channel,
     * not to a per-session channel.
     */
    override suspend fun createSession(
        uid: Long,
        characterId: Long,
        sceneId: Int,
        isNew: Boolean
    ) = suspendCoroutine<DalraVexResult<Pair<String, Boolean>>> { continuation ->
        val req = CreateSessionReq(
            uid,
            characterId,
            sceneId,
            isNew
        )
        // A null result means serialization failed, and `reqToByteArray` has already logged the
        // stack trace.
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("createSession($uid, $characterId, $sceneId, $isNew): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            // Returning right after resuming keeps the send from running. A second resume of the
            // same continuation from the callback would throw `IllegalStateException`.
            return@suspendCoroutine
        }
        // The continuation and this instance are passed to the callback, which is responsible for
        // resuming exactly once.
        pubSubManager.sendMessageToCurrentChannel("CreateSessionReq", data, CreateSessionCallback(
            uid,
            characterId,
            sceneId,
            isNew,
            continuation,
            this
        ))
    }

    /**
     * Wraps a `QueryUserHistoryReq` for the given uid. The result comes back only through
     * `QueryUserHistoryCallback`.
     */
    override suspend fun canCreateSession(
        uid: String
    ) = suspendCoroutine<DalraVexResult<Boolean>> { continuation ->
        val req = QueryUserHistoryReq(uid)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("queryUserHistory($uid): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        // The channel is looked up with the uid string as the cache key, so a uid and a session id
        // with the same text share one `SubModel`.
        pubSubManager.sendChannelMessage(
            getSessionSubModel(uid),
            "QueryUserHistoryReq",
            data,
            QueryUserHistoryCallback(uid,continuation,this)
        )
    }

    /**
     * Resumes with a nullable `ChatMessage` supplied by `QueryMessageCallback`. A serialization
     * failure resumes immediately with failure(-1, "请求构建失败").
     */
    override suspend fun queryMessage(
        messageId: String,
        sessionId: Long
    ) = suspendCoroutine<DalraVexResult<ChatMessage?>> { continuation ->
        val req = QueryMessageReq(sessionId,messageId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("queryMessage($messageId, $sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        LogModule.MessageCenter.info("queryMessage($messageId, $sessionId): 请求消息详情")
        pubSubManager.sendChannelMessage(
            getSessionSubModel(messageId),
            "QueryMessageReq",
            data,
            QueryMessageCallback(messageId,sessionId,continuation,this)
        )
    }

    /**
     * Requests the session list over the current channel with a fixed constructor argument of 20.
     * `LoadSessionsCallback` below turns the reply into a list.
     */
    override suspend fun loadSessions() =
        suspendCoroutine<DalraVexResult<List<ChatSession>>> { continuation ->
            val req = ChatSessionListReq(20)
            val data = req.reqToByteArray()
            if (data == null) {
                LogModule.MessageCenter.error("loadSessions: 请求构建失败", true)
                continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
                return@suspendCoroutine
            }
            pubSubManager.sendMessageToCurrentChannel(
                "ChatSessionListReq",
                data,
                LoadSessionsCallback(continuation,this)
            )
        }

    /**
     * Sends an edit carrying the new content and resumes with the `ChatMessage` delivered by
     * `EditMessageCallback`.
     */
    override suspend fun editMessage(
        messageId: String,
        sessionId: Long,
        newContent: String
    ) = suspendCoroutine<DalraVexResult<ChatMessage>> { continuation ->
        val req = EditMessageReq(sessionId,newContent,messageId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("editMessage($messageId, $sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            getSessionSubModel(messageId),
            "EditMessageReq",
            data,
            EditMessageCallback(messageId,sessionId,continuation,this)
        )
    }

    /**
     * Non-streaming send. It builds the same `ChatMsgReq` shape as `sendStreamMessage`, but waits
     * for a single reply through `SendMessageCallback`.
     */
    override suspend fun sendMessage(
        sessionId: String,
        characterId: Long,
        content: String
    ) = suspendCoroutine<DalraVexResult<ChatMessage>> { continuation ->
        val req = ChatMsgReq(
            sessionId,
            characterId,
            1,
            content
        )
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("sendMessage($sessionId, $characterId, $content): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            getSessionSubModel(sessionId),
            "ChatMsgReq",
            data,
            SendMessageCallback(sessionId,characterId,content,continuation,this)
        )
    }

    /**
     * Builds a `FreshAiReq` from the source, the Long session id and the String message id, and
     * suspends until `AiMessageCallback` resumes.
     */
    override suspend fun refreshAiMessage(
        targetMessageId: String,
        targetSessionId: Long,
        source: Long
    ) = suspendCoroutine<DalraVexResult<ChatMessage>> { continuation ->
        val req = FreshAiReq(
            source,
            targetSessionId,
            targetMessageId
        )
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("refreshAiMessage($source, $targetSessionId, $targetMessageId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            getSessionSubModel(targetMessageId),
            "FreshAiReq",
            data,
            AiMessageCallback(source,targetSessionId,targetMessageId,continuation,this)
        )
    }

    /**
     * When feedbackId is 1, isCancel fills the third positional parameter of `FeedbackMsgReq`. Any
     * other id passes it as the named `respond` parameter instead. `likeMessage` uses 1 and
     * `dislikeMessage` uses 2.
     */
    suspend fun sendFeedbackMessage(
        sessionId: String,
        messageId: Long,
        feedbackId: Int,
        isCancel: Boolean
    ) = suspendCoroutine<DalraVexResult<ChatMessage>> { continuation ->
        var req = if (feedbackId == 1) FeedbackMsgReq(
            sessionId,
            messageId,
            isCancel
        ) else FeedbackMsgReq(
            sessionId,
            messageId,
            respond = isCancel
        )
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("feedbackMessage($sessionId, $messageId, $feedbackId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        // Logs the whole request object before it is sent, so the values chosen by the feedbackId
        // branch are visible in logs.
        LogModule.MessageCenter.info("feedbackMessage($sessionId, $messageId, $feedbackId): 请求 $req")
        pubSubManager.sendChannelMessage(
            getSessionSubModel(sessionId),
            "FeedbackMsgReq",
            data,
            FeedbackMessageCallback(sessionId,messageId,feedbackId,continuation,this)
        )
    }

    /**
     * Fire-and-forget: nothing is suspended or returned, and a serialization failure only logs and
     * returns.
     */
    override suspend fun refreshSessionInfo(sessionId: String) {
        val req = ChatReadReq(sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("markMessageAsRead($sessionId): 请求构建失败", true)
            return
        }
        // `MarkReadCallback` only logs the outcome, so callers cannot learn whether the read mark
        // was accepted.
        pubSubManager.sendChannelMessage(
            getSessionSubModel(sessionId),
            "ChatReadReq",
            data,
            MarkReadCallback(sessionId)
        )
    }

    /**
     * Deletion goes through the current channel rather than the session's own channel.
     * `DeleteSessionCallback` resumes with the Boolean result.
     */
    override suspend fun deleteSession(sessionId: String) = suspendCoroutine<DalraVexResult<Boolean>> { continuation ->
        val req = DelSessionReq(sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("deleteSession($sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendMessageToCurrentChannel(
            "DelSessionReq",
            data,
            DeleteSessionCallback(
                sessionId,
                continuation,
                this
            )
        )
    }

    /**
     * Not suspending: progress and the result are delivered through the caller's
     * `StreamMessageCallback`, wrapped in a `ChannelMessageCallback`.
     */
    override fun sendStreamMessage(
        sessionId: String,
        characterId: Long,
        content: String,
        callback: StreamMessageCallback
    ) {
        val req = ChatMsgReq(sessionId, characterId, 1, content)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("sendStreamMessage($sessionId, $characterId, $content): 请求构建失败", true)
            // A build failure is reported synchronously on the caller's thread with code -1 and
            // `true` as the third argument, and nothing is sent.
            callback.onFailure(-1, "请求构建失败", true)
            return
        }
        pubSubManager.sendStreamMessage(
            getSessionSubModel(sessionId),
            "ChatMsgReq",
            data,
            ChannelMessageCallback(
                sessionId,characterId, content,
                callback, this
            )
        )
    }

    /**
     * Stream variant of `refreshAiMessage`. Here the String session id selects the channel, and
     * the Long message id is the second `FreshAiReq` argument.
     */
    override fun refreshAiStreamMessage(
        sessionId: String,
        messageId: Long,
        source: Long,
        callback: StreamMessageCallback
    ) {
        val req = FreshAiReq(source, messageId, sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("refreshAiStreamMessage($source, $messageId, $sessionId): 请求构建失败", true)
            callback.onFailure(-1, "请求构建失败", true)
            return
        }
        pubSubManager.sendStreamMessage(
            getSessionSubModel(sessionId),
            "FreshAiReq",
            data,
            AiStreamMessageCallback(
                source, messageId, sessionId,
                callback, this
            )
        )
    }

    /**
     * Continues an existing stream from the given offset on the session's channel. No request body
     * is serialized, so this path has no build-failure branch.
     */
    override fun resumeStreamMessage(sessionId: String, offset:Long, callback: StreamMessageCallback) {
        pubSubManager.resumeStreamMessage(getSessionSubModel(sessionId),offset,ResumeStreamCallback(sessionId,offset,callback,this))
    }

    /**
     * Delegates with feedbackId 1. The String messageId is passed into `sendFeedbackMessage`'s
     * first parameter, which also selects the channel.
     */
    override suspend fun likeMessage(
        messageId: String,
        sessionId: Long, isCancel: Boolean
    ) = sendFeedbackMessage(messageId,sessionId,1,isCancel)

    /**
     * Same as `likeMessage` but with feedbackId 2, so isCancel is sent as the named `respond`
     * field.
     */
    override suspend fun dislikeMessage(
        messageId: String,
        sessionId: Long,
        isCancel: Boolean
    ) = sendFeedbackMessage(messageId,sessionId,2,isCancel)

    /**
     * Requests up to `limit` history messages relative to the given message id, and resumes with
     * the list that `QueryHistoryMessageCallback` builds.
     */
    override suspend fun fetchMessages(
        sessionId: String,
        messageId: Long,
        limit: Int
    ) = suspendCoroutine<DalraVexResult<List<ChatMessage>>> { continuation ->
        val req = HistoryMsgReq(messageId,limit,sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("queryHistoryMessage($sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            getSessionSubModel(sessionId),
            "HistoryMsgReq",
            data,
            QueryHistoryMessageCallback(sessionId,continuation,this)
        )
    }

    /**
     * Resumes with a list of strings delivered by `InspirationCallback` for the session.
     */
    override suspend fun requestInspiration(sessionId: String) = suspendCoroutine<DalraVexResult<List<String>>> { continuation ->
        val req = InspirationReq(sessionId)
        val data = req.reqToByteArray()
        if (data == null) {
            LogModule.MessageCenter.error("requestInspiration($sessionId): 请求构建失败", true)
            continuation.resume(DalraVexResult.failure(-1, "请求构建失败"))
            return@suspendCoroutine
        }
        pubSubManager.sendChannelMessage(
            getSessionSubModel(sessionId),
            "InspirationReq",
            data,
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
        // Unlike most other operations in this class, this one bypasses PubSub and posts JSON to
        // an HTTP endpoint built from `apiService.baseUrl`.
        LogModule.MessageCenter.info(
            "deleteAllSessionsByCharacter($characterId, $type): 发送HTTP请求"
        )
        val request = DeleteAllSessionsByCharacterRequest(characterId,type)
        // Any exception from sending or decoding is turned into an error `ApiResponse`, so both
        // network failures and server errors reach the same failure branch below.
        val response: ApiResponse<Boolean> = try {
            apiService.client.post(apiService.baseUrl + "/session/manage/delete/by/characterId") {
                contentType(ContentType.Application.Json)
                setBody<Any>(request)
            }.body<ApiResponse<Boolean>>()
        } catch (e: Exception) {
            LogModule.Network.error("BaseRemoteDataSource" + e.stackTraceToString())
            ApiResponse.error("网络请求失败")
        }
        return if (response.isSuccess()) {
            LogModule.MessageCenter.info(
                "deleteAllSessionsByCharacter($characterId): HTTP请求成功"
            )
            // A success with null data counts as deleted. For example, data=null and msg=null
            // gives Success(true, "删除成功").
            DalraVexResult.Success(response.data?:true,response.msg?:"删除成功")
        } else {
            LogModule.MessageCenter.error(
                "deleteAllSessionsByCharacter($characterId): HTTP请求返回错误 (${response.code}) ${response.msg}",
                true
            )
            // A null code becomes -1 and a null message becomes "删除失败", so the caller always gets
            // a code.
            DalraVexResult.failure(response.code?:-1,response.msg?:"删除失败")
        }
    }

    /**
     * Fetches session details with a GET request that carries the session id as a query parameter.
     */
    override suspend fun getSessionDetail(sessionId: String): DalraVexResult<SessionDetail> =
            try {
                val params = mapOf("sessionId" to sessionId)
                val response = apiService.client.get(apiService.baseUrl + "/session/api/detail") {
                    for ((key, value) in params) {
                        parameter(key, value)
                    }
                }.body<ApiResponse<SessionDetail>>()
                when {
                    // Success requires both a success status and a non-null `data`. A successful
                    // response with null data becomes a failure with the server's code.
                    response.isSuccess() && response.data != null -> {
                        DalraVexResult.Success(response.data,"")
                    }
                    else -> {
                        LogModule.MessageCenter.error(
                            "getSessionDetail($sessionId): 获取会话详情失败 -> (${response.code}) ${response.msg}",
                            true
                        )
                        DalraVexResult.failure(response.code?:-1,response.msg)
                    }
                }
            } catch (e: Exception) {
                LogModule.MessageCenter.error(
                    "getSessionDetail($sessionId): 获取会话详情失败 -> ${e.message}",
                    true
                )
                // Exceptions from the request or from body decoding are caught and mapped to
                // failure(-1) with the exception message.
                DalraVexResult.failure(-1,e.message)
            }

    /**
     * 加载会话列表的回调
     */
    class LoadSessionsCallback internal constructor(
        private val continuation: Continuation<DalraVexResult<List<ChatSession>>>,
        private val impl: MessageRemoteDataSourceImpl
    ) : ChannelRequestCallback {
        /**
         * Runs when the channel returns a reply. A null `rsp` means decoding failed, and it falls
         * into the error branch with code -1.
         */
        override fun onSuccess(message: ChannelMessage) {
            val rsp = message.rspFromChannelMessage<ChatSessionListRsp>()
            // Only code 0 counts as success. A null session list is returned as an empty list, so
            // callers never receive null.
            if (rsp != null && rsp.code == 0) {
                val logModule = LogModule.MessageCenter
                logModule.info("loadSessions: 请求成功，获取到 ${rsp.sessions?.size ?: 0} 个会话")
                continuation.resume(
                    DalraVexResult.Success(rsp.sessions ?: emptyList(), "")
                )
            } else {
                val logModule = LogModule.MessageCenter
                logModule.error("loadSessions: 请求返回错误 (${rsp?.code ?: -1}) ${rsp?.message}", true)
                continuation.resume(
                    DalraVexResult.failure(
                        rsp?.code ?: -1,
                        rsp?.message
                    )
                )
            }
        }

        /**
         * Transport-level failure: the raw code is kept, and the message is mapped through
         * `networkUtil.mapErrorMessage` before resuming.
         */
        override fun onFail(code: Int, message: String?) {
            val logModule = LogModule.MessageCenter
            logModule.error("loadSessions: 请求失败 ($code) $message", true)
            continuation.resume(
                DalraVexResult.failure(
                    code,
                    impl.networkUtil.mapErrorMessage(code, message)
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
    ) : ChannelRequestCallback {
        /**
         * The constructor values are used only in log text. The result comes entirely from the
         * decoded `FeedbackMsgRsp`.
         */
        override fun onSuccess(message: ChannelMessage) {
            val rsp = message.rspFromChannelMessage<FeedbackMsgRsp>()
            // Success needs code 0 and a non-null `chatMessage`, because the continuation's type
            // cannot hold a null message.
            if (rsp != null && rsp.code == 0 && rsp.chatMessage != null) {
                val logModule = LogModule.MessageCenter
                logModule.info("feedbackMessage($messageId, $timestamp, $feedbackType): 请求成功")
                continuation.resume(
                    DalraVexResult.Success(rsp.chatMessage, rsp.message)
                )
            } else {
                val logModule = LogModule.MessageCenter
                // Code 0 with a null `chatMessage` is reported as "请求响应为空". For example, that case
                // resumes with failure(0, "请求响应为空"), while a decode failure resumes with
                // failure(-1, null).
                val rspMessage =
                    if (rsp != null && rsp.code == 0 && rsp.chatMessage == null) {
                        "请求响应为空"
                    } else {
                        rsp?.message
                    }
                logModule.error(
                    "feedbackMessage($messageId, $timestamp, $feedbackType): 请求返回错误 (${rsp?.code ?: -1}) $rspMessage",
                    true
                )

                continuation.resume(
                    DalraVexResult.failure(
                        rsp?.code ?: -1,
                        rspMessage
                    )
                )
            }
        }

        /**
         * Mirrors `LoadSessionsCallback.onFail`: the code is passed through and the message is
         * mapped by the network helper.
         */
        override fun onFail(code: Int, message: String?) {
            val logModule = LogModule.MessageCenter
            logModule.error("feedbackMessage($messageId, $timestamp, $feedbackType): 请求失败 ($code) $message", true)
            continuation.resume(
                DalraVexResult.failure(
                    code,
                    impl.networkUtil.mapErrorMessage(code, message)
                )
            )
        }
    }

    /**
     * 消息已读的回调，只记录结果，不需要返回值
     */
    class MarkReadCallback internal constructor(
        private val messageId: String
    ) : ChannelRequestCallback {
        /**
         * Holds no continuation, so both callbacks here only log, and nothing waits on them.
         */
        override fun onSuccess(message: ChannelMessage) {
            val rsp = message.rspFromChannelMessage<ChatReadRsp>()
            if (rsp != null && rsp.code == 0) {
                val logModule = LogModule.MessageCenter
                logModule.info("markMessageAsRead($messageId): 请求成功")
            } else {
                val logModule = LogModule.MessageCenter
                // A non-zero code or an undecodable reply is logged only at debug level, while a
                // transport failure below is logged as an error.
                logModule.debug("markMessageAsRead($messageId): 请求返回错误 (${rsp?.code ?: -1}) ${rsp?.message}")
            }
        }

        override fun onFail(code: Int, message: String?) {
            val logModule = LogModule.MessageCenter
            logModule.error("markMessageAsRead($messageId): 请求失败 ($code) $message", true)
        }
    }
}

/**
 * 将频道消息解析为响应对象，并打印内容精简后的结果；解析失败时返回 null
 */
internal inline fun <reified T> ChannelMessage.rspFromChannelMessage(): T? {
    // Inline and reified, so `decodeFromString` gets the concrete response type at each call site
    // inside the callbacks.
    return try {
        // The channel payload is read as UTF-8 JSON text. Any decoding exception drops to the
        // catch block and yields null.
        val rsp = json.decodeFromString<T>(String(content, Charsets.UTF_8))
        // Builds a separate copy with shortened message content only for the debug log. Types not
        // listed are logged as they are.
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
        LogModule.PubSub.debug("rspFromChannelMessage($messageName) -> $printable", true)
        // Returns the decoded value, not the shortened copy, so callers receive the full message
        // content.
        rsp
    } catch (e: Exception) {
        // `messageName` of the incoming message identifies which reply failed to decode. Callers
        // treat the null return as an error reply.
        LogModule.PubSub.error("decodeFromString<$messageName> error: ${Log.getStackTraceString(e)}", true)
        null
    }
}
