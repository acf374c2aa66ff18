package com.galnevex.dalravex.data.message.repository

import androidx.paging.PagingData
import com.galnevex.dalravex.data.db.entity.CharacterEntity
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.model.SessionDetail
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.pubsub.model.bean.AiUpvoteMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.pubsub.model.bean.LikabilityMessage
import com.galnevex.dalravex.pubsub.model.bean.content.Article
import pubsubcallback.SignalListener
import kotlinx.coroutines.flow.Flow

/**
 * 会话列表更新监听
 */
interface SessionListener {
    fun onSessionsUpdated(sessions: List<ChatSession>)
}

/**
 * 会话频道自定义消息（AI 点赞、好感度）监听
 */
interface CustomMsgListener {
    fun onAiUpvoteMessageReceived(msg: AiUpvoteMessage)

    fun onLikabilityMessageReceived(msg: LikabilityMessage)
}

/**
 * Message and session access.
 */
interface MessageRepository {
    /**
     * Starts the message service (system channel, signals, session list). Repeated calls do nothing.
     */
    fun clearAllMessages()

    /**
     * Stops the message service and drops every listener.
     */
    fun release()

    suspend fun loadSessions()

    fun addStatusListener(statusListener: PubSubManager.StatusListener)

    fun removeStatusListener(statusListener: PubSubManager.StatusListener)

    fun registerSessionObserver(sessionListener: SessionListener)

    fun unregisterSessionObserver(sessionListener: SessionListener)

    fun registerMessageObserver(listener: CustomMsgListener)

    fun unregisterMessageObserver(listener: CustomMsgListener)

    fun registerCallback(listener: SignalListener)

    fun unregisterCallback(listener: SignalListener)

    suspend fun markSessionAsRead(sessionId: String)

    /**
     * Deletes the session and its messages from the local database.
     */
    suspend fun leaveSession(sessionId: String): DalraVexResult<Boolean>

    suspend fun deleteAllSessionsByCharacter(characterId: Long, type: Int): DalraVexResult<Boolean>

    /**
     * Fetches the given characters from the server in one batch; an empty list on failure.
     */
    suspend fun batchQueryCharacterInfo(characterIds: List<Long>): List<CharacterEntity>

    /**
     * Creates a new session; the result holds the new session id and whether it is a new session.
     */
    suspend fun sendMessage2(characterId: Long, identifyId: Long, llmId: Int, oldSessionId: String?): DalraVexResult<Pair<String, Boolean>>

    /**
     * Whether a new session may be created from this session.
     */
    suspend fun getMessagesByRange(sessionId: String, characterId: Long, identifyId: Long, llmId: Int): DalraVexResult<Boolean>

    suspend fun getSessionDetail(sessionId: String): DalraVexResult<SessionDetail>

    /**
     * Requests reply inspirations for the session.
     */
    suspend fun getRemotePagingMessages(sessionId: String): DalraVexResult<List<String>>

    /**
     * Subscribes the session channel; state receives the live message list updates.
     */
    suspend fun enterSession(sessionId: String, source: MessageSessionState? = null)

    /**
     * Unsubscribes the session channel.
     */
    fun clearSession(sessionId: String)

    suspend fun getPagingMessages(sessionId: String): Pair<Boolean, List<ChatMessage>>

    suspend fun loadMessagesBefore(sessionId: String, msgId: Long? = null, localMsgId: Long? = null): Pair<Boolean, List<ChatMessage>>

    /**
     * Syncs the session's remote history into the database, then follows a reply still in progress.
     */
    suspend fun syncMessages(sessionId: String, onStart: () -> Unit, onComplete: () -> Unit, onUpdate: (Int) -> Unit)

    fun observeSessionMessages(sessionId: String): Flow<PagingData<Article>>

    suspend fun sendMessage(sessionId: String, content: String, onRejected: () -> Unit, onLimited: () -> Unit, onFinished: () -> Unit, onError: (String) -> Unit)

    /**
     * Same as sendMessage, with the AI reply streamed.
     */
    suspend fun sendMessageNew(sessionId: String, content: String, onRejected: () -> Unit, onLimited: () -> Unit, onFinished: () -> Unit, onError: (String) -> Unit)

    suspend fun resendLocalMessage(sessionId: String, msgId: Long, content: String, onRejected: () -> Unit, onLimited: () -> Unit, onFinished: () -> Unit, onError: (String) -> Unit)

    suspend fun resendLocalStreamMessage(sessionId: String, msgId: Long, content: String, onRejected: () -> Unit, onLimited: () -> Unit, onFinished: () -> Unit, onError: (String) -> Unit)

    suspend fun editMessageSuspend(sessionId: String, msgId: Long, content: String, onFinished: () -> Unit, onError: (Int, String) -> Unit)

    /**
     * Regenerates an AI reply.
     */
    suspend fun updateMessageContent(sessionId: String, questionMsgId: Long, aiMsgId: Long, targetId: Long, onRefreshFailed: () -> Unit, onFinished: () -> Unit)

    /**
     * Like an AI reply (like = false cancels).
     */
    suspend fun muteSession(sessionId: String, msgId: Long, like: Boolean)

    /**
     * Dislike an AI reply (dislike = false cancels).
     */
    suspend fun recallMessage(sessionId: String, msgId: Long, dislike: Boolean)

    /**
     * Stores whether the AI upvote widget shows on the message.
     */
    suspend fun setMessageRead(messageId: Long, showAiUpvote: Boolean)

    /**
     * Holds one session's loaded messages and is passed to enterSession.
     */
    interface MessageSessionState {
        fun getSessionId(): String

        fun getMessages(): List<ChatMessage>

        fun updateListState(newList: List<ChatMessage>)

        fun tryScrollToBottom()
    }
}
