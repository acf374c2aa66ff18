/*
 * Declares the remote side of messaging. It covers PubSub subscription and listener registration
 * keyed by SubModel, suspend request methods that report through DalraVexResult, and
 * non-suspending streaming methods that deliver through a StreamMessageCallback. Status,
 * system-channel and per-channel listeners each have paired add and remove methods.
 */
package com.galnevex.dalravex.data.message.source.remote

import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.model.SessionDetail
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import pubsubcallback.SignalListener
import com.ximalaya.pubsubsdk.model.SubModel

/**
 * 消息远程数据源：PubSub 频道请求与推送，以及两个 HTTP 接口
 */
interface MessageRemoteDataSource {
    fun runWhenReady(loginSuccessAction: () -> Unit)

    fun stop()

    /**
     * Among the shown members, only getSystemSubModel and getSessionSubModel produce a SubModel.
     */
    fun subscribe(subModel: SubModel)

    fun unsubscribe(subModel: SubModel)

    fun getSystemSubModel(): SubModel

    fun getSessionSubModel(sessionId: String): SubModel

    fun addStatusListener(statusListener: PubSubManager.StatusListener)

    fun removeStatusListener(statusListener: PubSubManager.StatusListener)

    fun addSystemChannelListener(listener: PubSubManager.ChannelMessageListener)

    fun removeSystemChannelListener(listener: PubSubManager.ChannelMessageListener)

    /**
     * Listeners are registered per SubModel, so removing one needs the same SubModel it was added
     * with.
     */
    fun addChannelListener(subModel: SubModel, listener: PubSubManager.ChannelMessageListener)

    fun removeChannelListener(subModel: SubModel, listener: PubSubManager.ChannelMessageListener)

    fun addSignalMsgListener(listener: SignalListener)

    fun removeSignalMsgListener(listener: SignalListener)

    suspend fun loadSessions(): DalraVexResult<List<ChatSession>>

    suspend fun createSession(characterId: Long, identityId: Long, llmId: Int, forceCreate: Boolean): DalraVexResult<Pair<String, Boolean>>

    suspend fun deleteSession(sessionId: String): DalraVexResult<Boolean>

    suspend fun canCreateSession(sessionId: String): DalraVexResult<Boolean>

    /**
     * A Success here may still carry a null message.
     */
    suspend fun queryMessage(sessionId: String, msgId: Long): DalraVexResult<ChatMessage?>

    suspend fun editMessage(sessionId: String, msgId: Long, content: String): DalraVexResult<ChatMessage>

    suspend fun sendMessage(sessionId: String, localMsgId: Long, content: String): DalraVexResult<ChatMessage>

    suspend fun refreshAiMessage(sessionId: String, msgId: Long, reqMsgId: Long): DalraVexResult<ChatMessage>

    suspend fun likeMessage(sessionId: String, msgId: Long, like: Boolean): DalraVexResult<ChatMessage>

    suspend fun dislikeMessage(sessionId: String, msgId: Long, dislike: Boolean): DalraVexResult<ChatMessage>

    /**
     * Marks the session read on the server; nothing waits for the reply.
     */
    suspend fun refreshSessionInfo(sessionId: String)

    suspend fun fetchMessages(sessionId: String, msgId: Long, count: Int): DalraVexResult<List<ChatMessage>>

    suspend fun requestInspiration(sessionId: String): DalraVexResult<List<String>>

    /**
     * This call is not suspending, so results arrive only through the callback.
     */
    fun sendStreamMessage(sessionId: String, localMsgId: Long, content: String, callback: StreamMessageCallback)

    /**
     * Here msgId and reqMsgId play the same roles as in refreshAiMessage, with the reply delivered
     * through the callback instead of a returned result.
     */
    fun refreshAiStreamMessage(sessionId: String, msgId: Long, reqMsgId: Long, callback: StreamMessageCallback)

    /**
     * The stream is resumed by requestId rather than by a message id.
     */
    fun resumeStreamMessage(sessionId: String, requestId: Long, callback: StreamMessageCallback)

    suspend fun deleteAllSessionsByCharacter(characterId: Long, type: Int): DalraVexResult<Boolean>

    suspend fun getSessionDetail(sessionId: String): DalraVexResult<SessionDetail>
}
