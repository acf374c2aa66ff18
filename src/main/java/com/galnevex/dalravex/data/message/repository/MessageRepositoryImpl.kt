/*
 * Keeps chat sessions and messages in step between a local database, a remote pub/sub-backed
 * source and the screens that observe them. clearAllMessages subscribes once to the system channel
 * and signals, and loadSessions then fills the in-memory session list from the database and
 * refreshes it from the server, pushing each change to session observers. Sending, editing, liking
 * and regenerating a message first write the local row and mirror it into the MessageSessionState
 * that enterSession registered, then call the remote source and patch both again with the result.
 * Completion callbacks wait per session in pendingCallbacks until flushPendingCallbacks runs them,
 * which happens when a reply completes, fails or times out. Streaming replies pass through
 * streamingMessageProxy and handleSessionStreamingChunk.
 */
package com.galnevex.dalravex.data.message.repository

import android.content.Context
import android.util.Log
import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.room.withTransaction
import app.data.mapper.fromRoleInfo
import app.ids.IdGenerator
import app.ids.json
import app.sync.ConfigNamespace
import pubsubcallback.SignalListener
import com.ximalaya.pubsubsdk.model.ChannelMessage
import com.ximalaya.pubsubsdk.model.SignalMsg
import com.ximalaya.pubsubsdk.stream.StreamingStatus
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.galnevex.dalravex.DalraVexApplication
import com.galnevex.dalravex.architecture.repository.BaseRepository
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.db.AppDatabase
import com.galnevex.dalravex.data.db.entity.CharacterEntity
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.message.source.local.MessageLocalDataSource
import com.galnevex.dalravex.data.message.source.remote.ManualMessageRemoteMediator
import com.galnevex.dalravex.data.message.source.remote.MessageRemoteDataSource
import com.galnevex.dalravex.data.message.source.remote.MessageRemoteMediator
import com.galnevex.dalravex.data.message.source.remote.StreamMessageCallback
import com.galnevex.dalravex.data.message.util.StreamingMessageProxy
import com.galnevex.dalravex.data.message.util.addOrUpdateMessage
import com.galnevex.dalravex.data.message.util.moveMessageToLatest
import com.galnevex.dalravex.data.message.util.updateMessageContent
import com.galnevex.dalravex.data.message.util.updateMessageStatus
import com.galnevex.dalravex.data.message.util.updateSendStatus
import com.galnevex.dalravex.data.message.util.updateLocalMsgByRspStatus
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.model.RoleInfo
import com.galnevex.dalravex.data.model.SessionDetail
import com.galnevex.dalravex.data.role.repository.RoleRepository
import userdata.UserLocalDataSource
import com.galnevex.dalravex.pubsub.ChannelMessageDecoder
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.pubsub.model.bean.AiUpvoteMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessageChunk
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.pubsub.model.bean.LikabilityMessage
import com.galnevex.dalravex.pubsub.model.bean.MemoryMessage
import com.galnevex.dalravex.pubsub.model.bean.MessageStatus
import com.galnevex.dalravex.pubsub.model.bean.ReplyStatus
import com.galnevex.dalravex.pubsub.model.bean.content.Article
import com.galnevex.dalravex.pubsub.model.bean.resolveReplyStatus
import com.galnevex.dalravex.pubsub.model.correspond.ChatMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.ChatSessionListRsp
import com.galnevex.dalravex.pubsub.model.correspond.FeedbackMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.FreshAiRsp
import com.galnevex.dalravex.pubsub.model.correspond.HistoryMsgRsp
import com.galnevex.dalravex.pubsub.model.correspond.QueryMessageRsp
import com.galnevex.dalravex.ui.memory.util.MemoryEventCenter
import com.galnevex.dalravex.utils.DeviceUtil
import com.galnevex.dalravex.utils.log.LogModule
import com.galnevex.dalravex.utils.net.NetworkInfoProvider
import com.galnevex.dalravex.utils.ntp.NtpTimeManager
import com.galnevex.dalravex.utils.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 消息仓库实现
 */
class MessageRepositoryImpl(
    private val context: Context,

    private val db: AppDatabase,
    internal val localDataSource: MessageLocalDataSource,
    private val remoteDataSource: MessageRemoteDataSource,
    private val userLocalDataSource: UserLocalDataSource,
    private val roleInfoRepository: RoleRepository,

    private val dataStoreManager: DataStoreManager,
    private val ntpTimeManager: NtpTimeManager,
    private val networkUtil: NetworkInfoProvider,

    private val debugManager: DebugManager,

    messageRepositoryProxy: MessageRepositoryCallback
) : BaseRepository(), MessageRepository {

    /**
     * The proxy gets this instance during construction, before the properties declared below are
     * initialised, because Kotlin runs initializers in textual order. The proxy must therefore not
     * call back into the repository until construction has finished.
     */
    init {
        messageRepositoryProxy.attachRepository(this)
    }

    /**
     * Guards clearAllMessages so that the system subscription and the listener registration happen
     * once per start. release sets it back to false so that a later call can set everything up
     * again.
     */
    private val started = AtomicBoolean(false)

    /**
     * Channel listeners keyed by sessionId, filled by enterSession. Keeping the instance lets
     * clearSession remove from the remote source the same listener object that was added.
     */
    private val channelMsgListeners = mutableMapOf<String, PubSubManager.ChannelMessageListener>()
    /**
     * Session-list observers. Each one gets the current list when it registers and every later
     * list through notifySessionsUpdated, until clearSessions drops them all.
     */
    private val sessionListeners = mutableListOf<SessionListener>()
    /**
     * Receivers of the upvote and likability pushes that ChannelMsgListener decodes. It is a plain
     * list, so a listener registered twice is called twice for each push.
     */
    private val messageListeners = mutableListOf<CustomMsgListener>()

    /**
     * 系统信号监听
     */
    private val signalMsgListener = object : SignalListener {
        // Only a signal of type 1 has an effect, which is reloading the session list. Every other
        // type is only logged.
        override fun onSignalReceived(msg: SignalMsg) {
            LogModule.MessageCenter.debug("收到信号量消息: $msg", true)
            if (msg.type == 1) {
                // mainActivity may be null, and then curRoute is null, the check below fails and
                // the reload goes ahead.
                val curRoute = DalraVexApplication.mainActivity?.getCurrentPage()
                // While a chat page is showing, the signal is ignored and the session list is not
                // reloaded.
                if (curRoute?.startsWith("chat") == true) {
                    return
                }
                // loadSessions leaves loadingSessions set after a successful remote load. The flag
                // is cleared first here, or this reload would return at once.
                launchSafe {
                    loadingSessions.set(false)
                    loadSessions()
                }
            }
        }
    }

    /**
     * 系统Channel消息监听
     *
     * 注：目前包含“会话列表”
     */
    private val systemChannelMsgListener = object : PubSubManager.ChannelMessageListener {
        // Every system-channel push is logged. Only a push named ChatSessionListRsp changes any
        // state.
        override fun onMessage(channelMsg: ChannelMessage) {
            LogModule.MessageCenter.info("收到系统频道推送消息 ${channelMsg.messageName}: $channelMsg", true)
            handleSystemChannelMessage(channelMsg)
        }

        fun handleSystemChannelMessage(message: ChannelMessage) {
            // Any other message name is ignored without decoding.
            if (message.messageName == "ChatSessionListRsp") {
                var rsp: ChatSessionListRsp?
                try {
                    // The payload is taken as UTF-8 JSON text and decoded into the session-list
                    // response.
                    val rspStr = String(message.content, Charsets.UTF_8)
                    rsp = json.decodeFromString(ChatSessionListRsp.serializer(), rspStr)
                    // 打印时缩短消息内容
                    val pushContents: Any? = when (val decodedRsp: Any = rsp) {
                        is ChatMessage -> decodedRsp.print()
                        is ChatMsgRsp -> decodedRsp.copy(data = decodedRsp.data?.shrinkContentForPrint())
                        is ChatSessionListRsp -> decodedRsp.copy(
                            sessions = decodedRsp.sessions?.map {
                                // Only the copy built for the log has its latest messages
                                // shortened. rsp keeps the full content that is saved further
                                // down.
                                it.copy(latestMessage = it.latestMessage?.shrinkContentForPrint())
                            })
                        is FeedbackMsgRsp -> decodedRsp.copy(chatMessage = decodedRsp.chatMessage?.shrinkContentForPrint())
                        is FreshAiRsp -> decodedRsp.copy(data = decodedRsp.data?.shrinkContentForPrint())
                        is HistoryMsgRsp -> decodedRsp.copy(messages = decodedRsp.messages.map { it.shrinkContentForPrint() })
                        is QueryMessageRsp -> decodedRsp.copy(chatMessage = decodedRsp.chatMessage?.shrinkContentForPrint())

                        else -> decodedRsp
                    }
                    // The shortened copy is logged, never the full decoded response.
                    LogModule.PubSub.debug("rspFromChannelMessage(${message.messageName}) -> $pushContents", true)
                } catch (err: Exception) {
                    // A payload that cannot be decoded is logged with its stack trace and dropped,
                    // and no session update follows.
                    LogModule.PubSub.error("decodeFromString<${message.messageName}> error: ${Log.getStackTraceString(err)}", true)
                    rsp = null
                }
                // rsp is null only after a decode error.
                if (rsp != null) {
                    val rspSessions = rsp.sessions
                    // A null or empty session list triggers nothing, so an empty push never
                    // touches the stored sessions.
                    if (!rspSessions.isNullOrEmpty()) {
                        // The sessions are saved and the list is rebuilt from the database.
                        // Observers therefore see the stored rows with character names filled in,
                        // not the raw push.
                        launchSafe {
                            localDataSource.saveSessions(rspSessions)
                            loadSessionsFromLocal()
                        }
                    }
                }
            }
        }
    }

    /**
     * 会话列表更新监听
     */
    private val unreadCountListener = UnreadCountListener()

    /** 角色会话列表 */
    private val sessions = CopyOnWriteArrayList<ChatSession>()
    /**
     * Set while loadSessions runs so that overlapping calls are dropped. It is cleared on a remote
     * failure, by release and before a signal-driven reload.
     */
    private var loadingSessions = AtomicBoolean(false)

    /** 消息响应结束时执行的回调 */
    private val pendingCallbacks = mutableMapOf<String, MutableList<() -> Unit>>()

    /** 消息超时任务 */
    private val timeoutJobs = mutableMapOf<String, Job>()

    /**
     * 消息流代理
     */
    private val streamingMessageProxy = StreamingMessageProxy { flow, sessionId ->
        flow.sample(DeviceUtil.getStreamingSampleRate()).collect(StreamingMessageCollector(sessionId, this))
    }

    /**
     * 会话与MessageSource的对应关系
     */
    private val sessionMessageSources = mutableMapOf<String, MessageRepository.MessageSessionState>()

    /**
     * Starts the repository once. After the remote source is ready, it subscribes to the system
     * channel, attaches the system-channel and signal listeners, registers unreadCountListener as
     * a session observer and loads sessions. Another call before release does nothing, because
     * compareAndSet fails.
     */
    override fun clearAllMessages() {
        if (started.compareAndSet(false, true)) {
            // The setup is deferred until the remote source is ready. started is already true at
            // this point, so repeated calls made during the wait do not queue the setup twice.
            remoteDataSource.runWhenReady {
                LogModule.MessageCenter.debug("订阅系统 Channel", true)
                remoteDataSource.subscribe(remoteDataSource.getSystemSubModel())
                remoteDataSource.addSystemChannelListener(systemChannelMsgListener)
                registerCallback(signalMsgListener)
                registerSessionObserver(unreadCountListener)
                launchSafe {
                    loadSessions()
                }
            }
        }
    }

    /**
     * Undoes what clearAllMessages set up and stops the remote source. started is cleared at the
     * end, so the next clearAllMessages call runs the full setup again.
     */
    override fun release() {
        channelMsgListeners.clear()

        // Each observer gets an empty list before all observers are dropped. Screens that want
        // session updates after the next start must register again.
        clearSessions()
        loadingSessions.set(false)

        unregisterSessionObserver(unreadCountListener)
        unregisterCallback(signalMsgListener)
        remoteDataSource.removeSystemChannelListener(systemChannelMsgListener)
        // The remote source is stopped only after all listeners have been detached from it.
        remoteDataSource.stop()

        // Reset last, so that a new start only becomes possible once teardown is complete.
        started.set(false)
    }

    /**
     * Connection-status listeners go straight to the remote source. This class keeps no copy of
     * them.
     */
    override fun addStatusListener(statusListener: PubSubManager.StatusListener) {
        remoteDataSource.addStatusListener(statusListener)
    }

    override fun removeStatusListener(statusListener: PubSubManager.StatusListener) {
        remoteDataSource.removeStatusListener(statusListener)
    }

    /**
     * Adds to messageListeners, which ChannelMsgListener iterates for upvote and likability
     * pushes.
     */
    override fun registerMessageObserver(listener: CustomMsgListener) {
        messageListeners.add(listener)
    }

    override fun unregisterMessageObserver(listener: CustomMsgListener) {
        messageListeners.remove(listener)
    }

    /**
     * Signal listeners are held by the remote source. clearAllMessages uses this to attach
     * signalMsgListener.
     */
    override fun registerCallback(listener: SignalListener) {
        remoteDataSource.addSignalMsgListener(listener)
    }

    override fun unregisterCallback(listener: SignalListener) {
        remoteDataSource.removeSignalMsgListener(listener)
    }

    // region 会话相关

    override suspend fun loadSessions() {
        // Re-entry guard: a call made while the flag is set returns without loading anything.
        if (loadingSessions.get()) {
            return
        }

        // The local list is published first, so observers see stored sessions before the server
        // answers.
        loadingSessions.set(true)

        // 从本地数据库获取会话列表
        loadSessionsFromLocal()

        // 从远程服务器获取会话列表
        when (val holder = remoteDataSource.loadSessions()) {
            is DalraVexResult.Success -> {
                // A success carrying null data is treated as an empty list.
                val remoteSessions = holder.data ?: emptyList()
                // The save and the reload run in a separately launched coroutine, so loadSessions
                // returns before the server's list reaches observers. The flag stays set on this
                // path.
                launchSafe {
                    // 保存到数据库后刷新本地会话列表
                    localDataSource.saveSessions(remoteSessions)
                    loadSessionsFromLocal()
                }
            }

            is DalraVexResult.Failure -> {
                // Only a remote failure clears the flag here, which lets the next call try again.
                loadingSessions.set(false)
            }
        }
    }

    /**
     * 【会话数据】加载本地会话列表数据
     */
    private suspend fun loadSessionsFromLocal() {
        // Characters of the stored sessions that the local cache lacks are fetched in one batch (the
        // role repository caches them as well), so that their rows get a name and an avatar. System
        // sessions (type 0) have no character.
        val missing = localDataSource.getSessions().getOrNull().orEmpty()
            .filter { it.sessionType != 0 && roleInfoRepository.getRoleById(it.characterId).isFailure }
            .map { it.characterId }.distinct()
        // Example: stored sessions with characterIds 5, 5 and 7, of which only 7 is missing from
        // the cache, give missing = [7] and one batch call whose result is keyed by characterId.
        // When nothing is missing, no call is made.
        val fetched = if (missing.isEmpty()) emptyMap() else batchQueryCharacterInfo(missing).associateBy { it.characterId }
        // The shared list is emptied before the rows are read again. If that second getSessions
        // fails, the list stays empty and no observer is notified.
        sessions.clear()
        localDataSource.getSessions().getOrNull()?.let { localSessions ->
            // 填入角色信息
            val convertedLocalSessions = localSessions.map {
                // The role cache is tried first and the batch result second. When neither has the
                // character, the session row is kept as stored.
                val characterEntity: CharacterEntity? = roleInfoRepository.getRoleById(it.characterId).getOrNull() ?: fetched[it.characterId]
                if (characterEntity != null) {
                    it.copy(
                        characterName = characterEntity.nickname,
                        characterAvatarUrl = characterEntity.avatarUrl
                    )
                } else {
                    it
                }
            }
            // The whole list is replaced in one addAll after all rows have been converted.
            sessions.addAll(convertedLocalSessions)

            // 通知监听器会话列表已更新
            notifySessionsUpdated()
        }
    }

    /**
     * Uses only the first emission of the role flow. A failed lookup is logged and returns an
     * empty list, so callers see the same result for an error as for no matches.
     */
    override suspend fun batchQueryCharacterInfo(characterIds: List<Long>): List<CharacterEntity> {
        val result = roleInfoRepository.batchGetRoleInfo(characterIds).first()
        val error = result.exceptionOrNull()
        if (error == null) {
            // getOrThrow cannot throw here, because exceptionOrNull returned null.
            return result.getOrThrow().map { info: RoleInfo -> info.fromRoleInfo() }
        }
        LogModule.MessageCenter.error("批量查询角色信息失败: ${Log.getStackTraceString(error)}", true)
        return emptyList()
    }

    /**
     * 更新AI点赞消息状态
     * @param messageId 消息ID
     */
    override suspend fun setMessageRead(messageId: Long, showAiUpvote: Boolean) {
        // The current value of the user-id flow is passed along, so the stored flag is written for
        // the logged-in user.
        val uid = userLocalDataSource.userIdFlow.value
        LogModule.MessageCenter.info("更新AI点赞消息状态: messageId=$messageId, showAiUpvote=$showAiUpvote, loginUid=$uid")
        localDataSource.updateMsgShowAiUpvote(messageId, showAiUpvote, uid)
    }

    /**
     * 【会话数据】通知全部监听者会话列表更新
     */
    private fun notifySessionsUpdated() {
        // Only the first three sessions are logged, to keep log lines short.
        LogModule.MessageCenter.debug("通知会话列表更新 -> ${sessions.take(3)}")

        // Every listener gets the same live list instance rather than a snapshot, so later changes
        // to sessions are visible through it even before the next callback.
        sessionListeners.forEach {
            it.onSessionsUpdated(sessions)
        }
    }

    /**
     * 【会话数据】退出清除会话列表数据
     */
    private fun clearSessions() {
        // The in-memory list is emptied before observers are told, so the empty list they receive
        // matches the stored state.
        sessions.clear()

        // 通知重置会话列表
        sessionListeners.forEach {
            it.onSessionsUpdated(emptyList())
        }

        // After this, no observer remains, including unreadCountListener.
        sessionListeners.clear()
    }

    /**
     * The new observer is called at once with the current list, which may still be empty before
     * the first load finishes.
     */
    override fun registerSessionObserver(sessionListener: SessionListener) {
        sessionListeners.add(sessionListener)
        sessionListener.onSessionsUpdated(sessions)
    }

    override fun unregisterSessionObserver(sessionListener: SessionListener) {
        sessionListeners.remove(sessionListener)
    }

    /**
     * 创建会话
     */
    override suspend fun sendMessage2(
        characterId: Long,
        identifyId: Long,
        llmId: Int,
        oldSessionId: String?
    ): DalraVexResult<Pair<String, Boolean>> {
        // Creates a session on the server for the given character, identity and llmId. On success
        // the server's pair is returned with an empty message, and the old session, when one was
        // given, is removed locally.
        when (val data = remoteDataSource.createSession(characterId, identifyId, llmId, true)) {
            is DalraVexResult.Success -> {
                val (pair, _) = data

                // The old session is deleted only from the local database, and the list is
                // reloaded in a launched coroutine that can finish after this method returns.
                if (oldSessionId != null) {
                    launchSafe {
                        localDataSource.deleteSession(oldSessionId)
                        loadSessionsFromLocal()
                    }
                }
                // The caller gets the pair exactly as the remote source returned it.
                return DalraVexResult.Success(pair, "")
            }

            is DalraVexResult.Failure -> {
                val (code, msg) = data
                // The failure code and message are passed through unchanged.
                return DalraVexResult.failure(code, msg)
            }
        }
    }

    // endregion 会话相关

    // region 系统消息流数据

    /**
     * 分页加载系统消息列表
     */
    @OptIn(ExperimentalPagingApi::class)
    override fun observeSessionMessages(sessionId: String): Flow<PagingData<Article>> {
        // The user id is read once, when the pager is built. A later change of login does not
        // affect this flow.
        val uid = userLocalDataSource.userIdFlow.value

        // The database is paged 20 rows at a time from key 0, without placeholders, while
        // MessageRemoteMediator fills the database from the server for this session and user.
        val paging = Pager(
            config = PagingConfig(
                pageSize = 20,
                enablePlaceholders = false
            ),
            initialKey = 0,
            remoteMediator = MessageRemoteMediator(
                db,
                localDataSource,
                remoteDataSource,
                sessionId,
                uid
            ),
            pagingSourceFactory = {
                LogModule.MessageCenter.debug("SystemMsgPager::pagingSourceFactory::pagingSource()")
                localDataSource.systemPagingSource(sessionId)
            }
        )
        // Each stored system message is mapped to the Article it holds.
        return SystemMsgPagingFlow(paging.flow)
    }

    /**
     * 删除会话（远程与本地）
     */
    suspend fun deleteSession(sessionId: String): DalraVexResult<Boolean> {
        // The server is asked first. On a remote failure its result is returned as is and the
        // local row is kept.
        val result = remoteDataSource.deleteSession(sessionId)
        if (!result.isSuccess()) {
            return result
        }
        // The local row is removed only after the server has confirmed the delete.
        if (localDataSource.deleteSession(sessionId).isSuccess) {
            return DalraVexResult.Success(true, "")
        }
        // Code -1 here means the server delete succeeded but the local delete did not, so the
        // session is gone remotely yet still stored locally.
        return DalraVexResult.failure(-1, "数据库删除失败")
    }

    /**
     * 删除本地会话
     */
    override suspend fun leaveSession(sessionId: String): DalraVexResult<Boolean> {
        // Removes the session only from the local database. No server call is made.
        if (localDataSource.deleteSession(sessionId).isSuccess) {
            return DalraVexResult.Success(true, "")
        }
        return DalraVexResult.failure(-1, "本地数据库删除失败")
    }

    /**
     * 是否可以创建新会话
     */
    override suspend fun getMessagesByRange(
        sessionId: String,
        characterId: Long,
        identifyId: Long,
        llmId: Int
    ): DalraVexResult<Boolean> {
        // Asks the server whether a new session can be created for sessionId. Only the remote
        // answer decides the result.
        when (val result = remoteDataSource.canCreateSession(sessionId)) {
            is DalraVexResult.Success -> {
                val (canCreate, msg) = result
                // A null flag counts as false. The server's message is passed on in both cases.
                if (canCreate == true) {
                    return DalraVexResult.Success(true, msg)
                }
                return DalraVexResult.Success(false, msg)
            }

            is DalraVexResult.Failure -> {
                val (code, msg) = result
                return DalraVexResult.failure(code, msg)
            }
        }
    }

    /**
     * 点赞
     */
    override suspend fun muteSession(sessionId: String, msgId: Long, like: Boolean) {
        // Sends a like or an unlike for one message. On success the server's updated message is
        // stored and merged into the open session. On failure only a toast is shown and the caller
        // learns nothing.
        when (val result = remoteDataSource.likeMessage(sessionId, msgId, like)) {
            is DalraVexResult.Success -> {
                // A success whose data is null throws here.
                val message = result.data!!
                launchSafe {
                    localDataSource.saveMessage(message)
                    // When the session has not been entered, getMessageSource is null and only the
                    // database is updated.
                    getMessageSource(sessionId)?.addOrUpdateMessage(sessionId, message)
                }
            }

            is DalraVexResult.Failure -> {
                val (_, msg) = result
                // The server's error message is shown to the user as a toast.
                showToast(context, msg)
            }
        }
    }

    /**
     * 踩
     */
    override suspend fun recallMessage(sessionId: String, msgId: Long, dislike: Boolean) {
        // Same flow as the like call, with the dislike flag: the server's copy of the message
        // replaces the local one, and a failure only shows a toast.
        when (val result = remoteDataSource.dislikeMessage(sessionId, msgId, dislike)) {
            is DalraVexResult.Success -> {
                val message = result.data!!
                launchSafe {
                    localDataSource.saveMessage(message)
                    getMessageSource(sessionId)?.addOrUpdateMessage(sessionId, message)
                }
            }

            is DalraVexResult.Failure -> {
                val (_, msg) = result
                showToast(context, msg)
            }
        }
    }

    /**
     * 【查询】获取远程消息流
     */
    override suspend fun syncMessages(
        sessionId: String,
        scrollToLast: () -> Unit,
        scrollNewMsg: () -> Unit,
        onPageLoaded: (Int) -> Unit,
    ) {
        // Loads the remote history page by page through ManualMessageRemoteMediator. onPageLoaded
        // is called only for pages that held messages. Example: three pages of 20, 20 and 5
        // messages, the last reaching the end, give onPageLoaded(1), (2) and (3). A first page
        // with no messages followed by one with 15 gives only onPageLoaded(2).
        val uid = userLocalDataSource.userIdFlow.value

        // 构造 Mediator
        val mediator = ManualMessageRemoteMediator(
            db,
            localDataSource,
            remoteDataSource,
            sessionId,
            uid
        ) { msgId: Long, aiMsgId: Long, hasStreaming: Boolean ->
            scrollToLast()
            // The mediator's callback scrolls to the end and queues scrollNewMsg, which runs on
            // the next flush for this session.
            val callbacks = pendingCallbacks[sessionId] ?: mutableListOf()
            callbacks.add { scrollNewMsg() }
            pendingCallbacks[sessionId] = callbacks

            // Without a stream, the reply is awaited through the channel push or the timeout. With
            // a stream, the stream is reattached using the given question and AI message ids.
            if (!hasStreaming) {
                startMessageTimeoutJob(sessionId)
            } else {
                launchSafe {
                    resumeStreamMessage(sessionId, msgId, aiMsgId)
                }
            }
        }

        // 主动加载远程消息
        var page = 1
        val size = 20
        // The first load passes true and every later load passes false.
        when (val resultHolder = mediator.loadRemoteMsg(true, size)) {
            is DalraVexResult.Failure -> {
                val (code, msg) = resultHolder
                LogModule.MessageCenter.error("getRemotePagingMsg()::loadRemoteMsg()错误($code): $msg")
            }

            is DalraVexResult.Success -> {
                // A success with null data throws here.
                val result = resultHolder.data!!

                // 处理分页结果
                if (result.msgSize > 0) {
                    // page starts at 1 for this first load.
                    onPageLoaded(page)
                }
                if (!result.reachedEnd) {
                    loadMore(mediator, size) {
                        // page is incremented before the call, so loadMore reports pages from 2
                        // onwards.
                        onPageLoaded(++page)
                    }
                }
            }
        }
    }

    /**
     * 继续加载远程消息，直到没有更多
     */
    private suspend fun loadMore(
        mediator: ManualMessageRemoteMediator,
        size: Int,
        callback: () -> Unit
    ) {
        // Each further page is one nested call. It stops when a page reaches the end or a load
        // fails, and a failure is only logged.
        when (val resultHolder = mediator.loadRemoteMsg(false, size)) {
            is DalraVexResult.Failure -> {
                val (code, msg) = resultHolder
                LogModule.MessageCenter.error("getRemotePagingMsg()::loadRemoteMsg()::loadMore()错误($code): $msg")
            }

            is DalraVexResult.Success -> {
                val result = resultHolder.data!!

                if (result.msgSize > 0) {
                    callback()
                }
                if (!result.reachedEnd) {
                    // The same callback is passed down, so the page counter keeps increasing
                    // across the recursion.
                    loadMore(mediator, size, callback)
                }
            }
        }
    }

    // endregion 系统消息流数据

    // region 普通消息流数据

    /**
     * 消息列表（最新一页）
     */
    override suspend fun getPagingMessages(sessionId: String): Pair<Boolean, List<ChatMessage>> {
        // Calls loadMessagesBefore without anchors, which gives the newest page.
        return loadMessagesBefore(sessionId)
    }

    /**
     * 分页消息列表（指定消息之前的一页，不指定时为最新一页）
     */
    override suspend fun loadMessagesBefore(
        sessionId: String,
        msgId: Long?,
        localMsgId: Long?,
    ): Pair<Boolean, List<ChatMessage>> {
        // Reads 20 messages from the local source only. The pair comes back from it unchanged.
        return localDataSource.getPagingMessages(sessionId, msgId, localMsgId, 20)
    }

    // endregion 普通消息流数据

    // region 消息数据发送相关

    /**
     * 重新发送本地流式消息
     */
    override suspend fun resendLocalStreamMessage(
        sessionId: String,
        msgId: Long,
        content: String,
        onRejected: () -> Unit,
        onLimited: () -> Unit,
        onFinished: () -> Unit,
        onError: (String) -> Unit
    ) {
        // In one Room transaction the send time is reset to the current NTP time, the message is
        // moved to the newest position and the message is re-sent as a stream. The database writes
        // that the send call makes directly join this transaction, but work launched from its
        // callbacks does not.
        db.withTransaction {
            localDataSource.updateMessageSendTime(
                sessionId,
                msgId,
                ntpTimeManager.currentTimeMillis()
            )

            // Moving the message keeps the open list in the same order as the new send time.
            getMessageSource(sessionId)?.moveMessageToLatest(sessionId, msgId)

            sendStreamMessageWithMsgId(
                sessionId, msgId, content,
                onRejected,
                onLimited,
                onFinished,
                onError,
            )
        }
    }

    /**
     * 重新发送本地消息
     */
    override suspend fun resendLocalMessage(
        sessionId: String,
        msgId: Long,
        content: String,
        onRejected: () -> Unit,
        onLimited: () -> Unit,
        onFinished: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Same steps as the streaming resend, but sendMessageWithMsgId also awaits the remote
        // send, so the transaction stays open until the server answers.
        db.withTransaction {
            localDataSource.updateMessageSendTime(
                sessionId,
                msgId,
                ntpTimeManager.currentTimeMillis()
            )

            getMessageSource(sessionId)?.moveMessageToLatest(sessionId, msgId)

            sendMessageWithMsgId(
                sessionId, msgId, content,
                onRejected,
                onLimited,
                onFinished,
                onError,
            )
        }
    }

    /**
     * 发送消息
     *
     * @param sessionId 会话ID
     * @param msgId 消息ID
     * @param content 消息内容
     * @param onRejected 错误码1300时回调
     * @param onLimited 错误码1200时回调
     * @param onFinished 消息响应结束回调
     * @param onError 发送失败回调
     */
    suspend fun sendMessageWithMsgId(
        sessionId: String,
        msgId: Long,
        content: String,
        onRejected: () -> Unit,
        onLimited: () -> Unit,
        onFinished: () -> Unit,
        onError: (String) -> Unit
    ) {
        // 添加回调处理器
        val callbacks = pendingCallbacks[sessionId] ?: mutableListOf()
        // onFinished is queued before anything else. Whichever flush comes later, whether from a
        // failure, a completed reply, a channel push or the timeout, runs it, and the list is then
        // emptied.
        callbacks.add(onFinished)
        pendingCallbacks[sessionId] = callbacks

        // 消息插入（插入新消息/更新本地消息）
        val existing = localDataSource.getMessage(msgId).getOrNull()
        // A stored row with this msgId means a resend, and only its status goes back to SENDING.
        // Otherwise a new message is built from the current user id and NTP time.
        if (existing == null) {
            // 插入新消息
            val message = ChatMessage.create(
                sessionId,
                msgId,
                content,
                userLocalDataSource.userIdFlow.value,
                ntpTimeManager.currentTimeMillis(),
            )
            LogModule.MessageCenter.info("sendMessage() 发送新消息 -> ${message.print()}", true)
            // The message is inserted before the remote call, so it shows at once even if sending
            // fails.
            localDataSource.insertMessage(message)

            // 更新当前会话的MessageSource
            getMessageSource(sessionId)?.addOrUpdateMessage(sessionId, message)
        } else {
            // 更新本地消息
            localDataSource.updateSendStatus(sessionId, msgId, ReplyStatus.SENDING)

            // The open session's state is kept equal to the database row.
            getMessageSource(sessionId)?.updateSendStatus(sessionId, msgId, ReplyStatus.SENDING)

            LogModule.MessageCenter.info("sendMessage() 重新发送消息 -> ${existing.print()}", true)
        }

        // 发送消息到远程服务器
        when (val result = remoteDataSource.sendMessage(sessionId, msgId, content)) {
            is DalraVexResult.Failure -> {
                // onError always runs first. Code 1200 also calls onLimited and then takes the
                // general branch. Example: 1200 calls onError and onLimited, then marks the
                // message FAILED and flushes. 1300 calls onError, marks FAILED, flushes, then
                // calls onRejected.
                val (errCode, errMsg) = result
                onError(errMsg)

                if (errCode == 1200) {
                    onLimited()
                }

                if (errCode == 1300) {
                    // The FAILED status is written in a launched coroutine, so it may land after
                    // the flushed callbacks below have run.
                    launchSafe {
                        localDataSource.updateSendStatus(sessionId, msgId, ReplyStatus.FAILED)
                        getMessageSource(sessionId)?.updateSendStatus(sessionId, msgId, ReplyStatus.FAILED)
                    }
                    // onRejected runs only after the queued onFinished callbacks.
                    flushPendingCallbacks(sessionId)
                    onRejected()
                } else {
                    launchSafe {
                        localDataSource.updateSendStatus(sessionId, msgId, ReplyStatus.FAILED)
                        getMessageSource(sessionId)?.updateSendStatus(sessionId, msgId, ReplyStatus.FAILED)
                    }
                    flushPendingCallbacks(sessionId)
                }
            }

            is DalraVexResult.Success -> {
                // A success with null data throws here.
                val message = result.data!!
                // The server's reply is mapped to a ReplyStatus, whose localStatus is stored on
                // the sent message together with the server's id.
                val replyStatus = message.resolveReplyStatus()
                launchSafe {
                    // The reply's relationId is the server's msgId of the sent message.
                    localDataSource.updateLocalMsgByRspStatus(sessionId, msgId, message.relationId ?: 0L, replyStatus.localStatus.code)
                    // The open session state receives the same server id and local status as the
                    // database.
                    getMessageSource(sessionId)?.updateLocalMsgByRspStatus(sessionId, msgId, message.relationId ?: 0L, replyStatus.localStatus)
                }

                // A completed reply ends the wait at once. Any other status waits for a channel
                // push or the configured timeout.
                if (replyStatus == ReplyStatus.COMPLETED) {
                    flushPendingCallbacks(sessionId)
                } else {
                    startMessageTimeoutJob(sessionId)
                }

                // Session info is refreshed after every successful send, whatever the reply
                // status.
                remoteDataSource.refreshSessionInfo(sessionId)
            }
        }
    }

    /**
     * 发送流式消息
     *
     * @param sessionId 会话ID
     * @param msgId 消息ID
     * @param content 消息内容
     * @param onRejected 错误码1300时回调
     * @param onLimited 错误码1200时回调
     * @param onFinished 消息响应结束回调
     * @param onError 发送失败回调
     */
    suspend fun sendStreamMessageWithMsgId(
        sessionId: String,
        msgId: Long,
        content: String,
        onRejected: () -> Unit,
        onLimited: () -> Unit,
        onFinished: () -> Unit,
        onError: (String) -> Unit
    ) {
        // 添加回调处理器
        val callbacks = pendingCallbacks[sessionId] ?: mutableListOf()
        // Same queuing as in the non-streaming send, so the end of the stream, a failure or a
        // flush triggered by a channel push runs onFinished.
        callbacks.add(onFinished)
        pendingCallbacks[sessionId] = callbacks

        // 消息插入（插入新消息/更新本地消息）
        val existing = localDataSource.getMessage(msgId).getOrNull()
        // exists only chooses the label of the debug line below.
        val exists = existing != null
        if (existing == null) {
            // 插入新消息
            val message = ChatMessage.create(
                sessionId,
                msgId,
                content,
                userLocalDataSource.userIdFlow.value,
                ntpTimeManager.currentTimeMillis(),
            )
            // Inserted before streaming starts, so the user's message appears before the first
            // chunk.
            localDataSource.insertMessage(message)

            // 更新当前会话的MessageSource
            getMessageSource(sessionId)?.addOrUpdateMessage(sessionId, message)
        } else {
            // 更新本地消息
            localDataSource.updateSendStatus(sessionId, msgId, ReplyStatus.SENDING)

            getMessageSource(sessionId)?.updateSendStatus(sessionId, msgId, ReplyStatus.SENDING)

            LogModule.MessageCenter.info("sendMessage() 重新发送消息 -> ${existing.print()}", true)
        }

        // 记录发送时间
        val time = ntpTimeManager.currentTimeMillis()
        debugLog("==> ${if (exists) "重发" else "发送"}消息: $content", time = time)

        // 发送消息到远程服务器
        remoteDataSource.sendStreamMessage(sessionId, msgId, content, object : StreamMessageCallback {
            // Progress is not used.
            override fun onProgress(current: Int, total: Int) {}

            override fun onStreamChunk(streamChunkMessage: ChatMessageChunk, status: StreamingStatus) {
                // The sampled flow for the chunk's msgId is started before the chunk is handled,
                // so streamingMessageProxy has a collector for the content.
                streamingMessageProxy.startStreamingFlow(sessionId, streamChunkMessage.msgId)
                handleSessionStreamingChunk(status, streamChunkMessage, sessionId)
            }

            // Unlike the non-streaming send, no timeout is started here when the reply is not yet
            // completed. Chunks or channel pushes finish it.
            override fun onSuccess(message: ChatMessage) {
                val replyStatus = message.resolveReplyStatus()
                launchSafe {
                    // The reply's relationId is the server's msgId of the sent message.
                    localDataSource.updateLocalMsgByRspStatus(sessionId, msgId, message.relationId ?: 0L, replyStatus.localStatus.code)
                    getMessageSource(sessionId)?.updateLocalMsgByRspStatus(sessionId, msgId, message.relationId ?: 0L, replyStatus.localStatus)
                }
                // Only a COMPLETED status flushes here. Other statuses leave the callbacks to the
                // stream.
                if (replyStatus == ReplyStatus.COMPLETED) {
                    flushPendingCallbacks(sessionId)
                }
            }

            // Order on failure: onError first, onLimited for 1200, a launched FAILED update, the
            // flush, and onRejected last for 1300.
            override fun onFailure(code: Int, errMsg: String, canRetry: Boolean) {
                onError(errMsg)
                if (code == 1200) {
                    onLimited()
                }
                launchSafe {
                    localDataSource.updateSendStatus(sessionId, msgId, ReplyStatus.FAILED)
                    getMessageSource(sessionId)?.updateSendStatus(sessionId, msgId, ReplyStatus.FAILED)
                }
                // The flush does not wait for the FAILED status write launched above.
                flushPendingCallbacks(sessionId)
                if (code == 1300) {
                    onRejected()
                }
            }
        })
    }

    /**
     * 删除角色的全部会话
     */
    override suspend fun deleteAllSessionsByCharacter(characterId: Long, type: Int): DalraVexResult<Boolean> {
        // Deletes on the server first and then locally. On success, the in-memory list is filtered
        // and observers are notified without reading the database again.
        when (val data = remoteDataSource.deleteAllSessionsByCharacter(characterId, type)) {
            is DalraVexResult.Success -> {
                val (_, msg) = data
                if (localDataSource.deleteSessionsByCharacter(characterId).isSuccess) {
                    launchSafe {
                        // removeAll on the CopyOnWriteArrayList builds a new array, so any
                        // listener holding the list sees the change.
                        sessions.removeAll { it.characterId == characterId }
                        notifySessionsUpdated()
                    }
                    return DalraVexResult.Success(true, msg)
                }
                // Code -1 means the server delete succeeded but the local delete failed.
                return DalraVexResult.failure(-1, "数据库删除失败")
            }

            is DalraVexResult.Failure -> {
                val (code, msg) = data
                return DalraVexResult.failure(code, msg)
            }
        }
    }

    /**
     * 发送消息
     */
    override suspend fun sendMessage(
        sessionId: String,
        content: String,
        onRejected: () -> Unit,
        onLimited: () -> Unit,
        onFinished: () -> Unit,
        onError: (String) -> Unit,
    ) {
        // A fresh id from IdGenerator means there is never a stored row, so this always takes the
        // new-message path.
        sendMessageWithMsgId(
            sessionId, IdGenerator.INSTANCE.nextId(), content,
            onRejected,
            onLimited,
            onFinished,
            onError,
        )
    }

    /**
     * 发送流式消息
     */
    override suspend fun sendMessageNew(
        sessionId: String,
        content: String,
        onRejected: () -> Unit,
        onLimited: () -> Unit,
        onFinished: () -> Unit,
        onError: (String) -> Unit,
    ) {
        // Same as sendMessage, but through the streaming send.
        sendStreamMessageWithMsgId(
            sessionId, IdGenerator.INSTANCE.nextId(), content,
            onRejected,
            onLimited,
            onFinished,
            onError,
        )
    }

    /**
     * 编辑消息
     */
    override suspend fun editMessageSuspend(
        sessionId: String,
        msgId: Long,
        content: String,
        onFinished: () -> Unit,
        onError: (Int, String) -> Unit,
    ) {
        // Queues onFinished, marks the message SENDING and sends the edit. On success the server's
        // message replaces the local one. On failure the status goes back to COMPLETED, so
        // onFinished runs before onError.
        val callbacks = pendingCallbacks[sessionId] ?: mutableListOf()
        callbacks.add(onFinished)
        pendingCallbacks[sessionId] = callbacks

        // The SENDING status is written before the remote call, so the edit shows as in progress
        // while it runs.
        localDataSource.updateMessageStatus(sessionId, msgId, ReplyStatus.SENDING)

        getMessageSource(sessionId)?.updateMessageStatus(sessionId, msgId, ReplyStatus.SENDING)

        when (val result = remoteDataSource.editMessage(sessionId, msgId, content)) {
            is DalraVexResult.Success -> {
                val message = result.data!!
                launchSafe {
                    localDataSource.saveMessage(message)
                    getMessageSource(sessionId)?.addOrUpdateMessage(sessionId, message)
                }
                // The flush runs without waiting for the launched save above.
                flushPendingCallbacks(sessionId)
            }

            is DalraVexResult.Failure -> {
                val (code, msg) = result
                // The message returns to COMPLETED with its previous content, because the edited
                // text was never written locally.
                launchSafe {
                    localDataSource.updateMessageStatus(sessionId, msgId, ReplyStatus.COMPLETED)
                    getMessageSource(sessionId)?.updateMessageStatus(sessionId, msgId, ReplyStatus.COMPLETED)
                }
                flushPendingCallbacks(sessionId)

                // onError is called last, after the flush.
                onError(code, msg)
            }
        }
    }

    /**
     * 重新生成AI消息
     */
    override suspend fun updateMessageContent(
        sessionId: String,
        questionMsgId: Long,
        aiMsgId: Long,
        targetId: Long,
        onRefreshFailed: () -> Unit,
        onFinished: () -> Unit
    ) {
        // Queues onFinished, marks the AI message SENDING, then takes the streaming or
        // non-streaming path depending on debugManager.useStreamingTransition().
        val callbacks = pendingCallbacks[sessionId] ?: mutableListOf()
        callbacks.add(onFinished)
        pendingCallbacks[sessionId] = callbacks

        localDataSource.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.SENDING)

        getMessageSource(sessionId)?.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.SENDING)

        // Only the streaming path needs questionMsgId, to resume a reply that is already being
        // generated.
        if (debugManager.useStreamingTransition()) {
            refreshAiMessageStreaming(sessionId, questionMsgId, aiMsgId, targetId, onRefreshFailed)
        } else {
            refreshAiMessageNotStreaming(sessionId, aiMsgId, targetId, onRefreshFailed)
        }
    }

    /**
     * 恢复接收会话的流式消息
     */
    suspend fun resumeStreamMessage(sessionId: String, msgId: Long, aiMsgId: Long) {
        // Reattaches to the server stream for msgId and sends every chunk through the proxy and
        // handleSessionStreamingChunk. On failure, aiMsgId goes back to COMPLETED and the queued
        // callbacks run.
        remoteDataSource.resumeStreamMessage(sessionId, msgId, object : StreamMessageCallback {
            override fun onProgress(current: Int, total: Int) {}

            override fun onStreamChunk(streamChunkMessage: ChatMessageChunk, status: StreamingStatus) {
                // 维护当前流式消息ID
                streamingMessageProxy.startStreamingFlow(sessionId, streamChunkMessage.msgId)

                handleSessionStreamingChunk(status, streamChunkMessage, sessionId)
            }

            // Completion arrives through the chunks, so a success here needs no extra work.
            override fun onSuccess(message: ChatMessage) {}

            override fun onFailure(code: Int, errMsg: String, canRetry: Boolean) {
                // The COMPLETED status is written in a launched coroutine, while the flush below
                // runs at once.
                launchSafe {
                    localDataSource.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.COMPLETED)
                    getMessageSource(sessionId)?.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.COMPLETED)
                }

                flushPendingCallbacks(sessionId)
            }
        })
    }

    /**
     * 重新生成AI消息（流式）
     */
    private suspend fun refreshAiMessageStreaming(
        sessionId: String,
        questionMsgId: Long,
        aiMsgId: Long,
        targetId: Long,
        onRefreshFailed: () -> Unit
    ) {
        // Checks the AI message on the server first. Example: status PROCESSING with isStreaming 1
        // resumes the running stream, while status SUCCESS, or PROCESSING with isStreaming 0,
        // requests a new generation.
        when (val result = remoteDataSource.queryMessage(sessionId, aiMsgId)) {
            is DalraVexResult.Success -> {
                val message = result.data!!

                // A new generation is requested unless the reply is both PROCESSING and streaming.
                if (message.status != MessageStatus.PROCESSING || message.isStreaming != 1) {
                    trulyRefreshAiStreamMessage(sessionId, aiMsgId, targetId, onRefreshFailed)
                } else {
                    resumeStreamMessage(sessionId, questionMsgId, aiMsgId)
                }
            }

            is DalraVexResult.Failure -> {
                // On a lookup failure this path shows a toast, reverts the status and flushes, but
                // does not call onRefreshFailed.
                val (_, msg) = result
                showToast(context, msg, false)

                launchSafe {
                    localDataSource.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.COMPLETED)
                    getMessageSource(sessionId)?.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.COMPLETED)
                }

                flushPendingCallbacks(sessionId)
            }
        }
    }

    /**
     * 重新生成AI消息（非流式）
     */
    private suspend fun refreshAiMessageNotStreaming(
        sessionId: String,
        aiMsgId: Long,
        targetId: Long,
        onRefreshFailed: () -> Unit
    ) {
        // Non-streaming regeneration. A success without a message waits through the timeout. A
        // returned message is stored with its resolved local status, then either flushes or waits.
        // Session info is refreshed in both cases.
        when (val result = remoteDataSource.refreshAiMessage(sessionId, aiMsgId, targetId)) {
            is DalraVexResult.Success -> {
                val (message, _) = result
                // With no message yet, the reply is expected later through the channel, with the
                // timeout as the limit.
                if (message == null) {
                    startMessageTimeoutJob(sessionId)
                } else {
                    val replyStatus = message.resolveReplyStatus()
                    // localStatus is set from the resolved reply status before saving, so the row
                    // and the open list agree.
                    val refreshed = message.copy(localStatus = replyStatus.localStatus)
                    // Saved directly rather than launched, so the row is written before any flush
                    // below.
                    localDataSource.saveMessage(refreshed)

                    getMessageSource(sessionId)?.addOrUpdateMessage(sessionId, refreshed)

                    if (replyStatus == ReplyStatus.COMPLETED) {
                        flushPendingCallbacks(sessionId)
                    } else {
                        startMessageTimeoutJob(sessionId)
                    }
                }
                // Runs for every success, including a null message.
                remoteDataSource.refreshSessionInfo(sessionId)
            }

            is DalraVexResult.Failure -> {
                val (_, msg) = result
                showToast(context, msg, false)
                // The timer is stopped before the status is reverted, so it cannot fire for this
                // request afterwards.
                cancelTimeoutJob(sessionId)

                // The status revert and onRefreshFailed run inside one Room transaction, so
                // onRefreshFailed is called within it.
                db.withTransaction {
                    localDataSource.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.COMPLETED)
                    getMessageSource(sessionId)?.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.COMPLETED)
                    onRefreshFailed()
                }

                flushPendingCallbacks(sessionId)
            }
        }
    }

    /**
     * 请求重新生成流式AI消息
     */
    private fun trulyRefreshAiStreamMessage(
        sessionId: String,
        aiMsgId: Long,
        targetId: Long,
        onRefreshFailed: () -> Unit
    ) {
        // Streaming regeneration. Unlike the send and resume callbacks, chunks here go to
        // handleSessionStreamingChunk without calling startStreamingFlow first. The flow for
        // aiMsgId is started in onSuccess.
        remoteDataSource.refreshAiStreamMessage(sessionId, aiMsgId, targetId, object : StreamMessageCallback {
            override fun onProgress(current: Int, total: Int) {}

            override fun onStreamChunk(streamChunkMessage: ChatMessageChunk, status: StreamingStatus) {
                // Chunk handling is the same as for a sent stream, including flushing on FULL,
                // FINISHED or a final chunk.
                handleSessionStreamingChunk(status, streamChunkMessage, sessionId)
            }

            override fun onSuccess(message: ChatMessage) {
                val replyStatus = message.resolveReplyStatus()
                val refreshed = message.copy(localStatus = replyStatus.localStatus)

                launchSafe {
                    localDataSource.saveMessage(refreshed)
                    getMessageSource(sessionId)?.addOrUpdateMessage(sessionId, refreshed)
                }

                // Starts the sampled flow for the AI message once the server has accepted the
                // request.
                streamingMessageProxy.startStreamingFlow(sessionId, aiMsgId)

                if (replyStatus == ReplyStatus.COMPLETED) {
                    flushPendingCallbacks(sessionId)
                }

                // Session info is refreshed in its own launched coroutine after each success.
                launchSafe {
                    remoteDataSource.refreshSessionInfo(sessionId)
                }
            }

            // On failure a toast is shown, and the status revert and onRefreshFailed run in a
            // launched coroutine. The flush below does not wait for them.
            override fun onFailure(code: Int, errMsg: String, canRetry: Boolean) {
                showToast(context, errMsg, false)

                launchSafe {
                    localDataSource.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.COMPLETED)
                    getMessageSource(sessionId)?.updateMessageStatus(sessionId, aiMsgId, ReplyStatus.COMPLETED)
                    onRefreshFailed()
                }

                flushPendingCallbacks(sessionId)
            }
        })
    }

    /**
     * 调试日志
     */
    fun debugLog(message: String, tag: String? = null, time: Long? = null) {}

    // endregion 消息数据发送相关

    // region 消息数据流（回调）处理函数

    /**
     * 【回调处理函数】处理消息流（起始/传输中/完成）
     */
    private fun handleSessionStreamingChunk(status: StreamingStatus, streamChunkMessage: ChatMessageChunk, id: String) {
        // FULL marks a chunk that carries the whole reply at once.
        val isFull = status == StreamingStatus.FULL
        LogModule.MessageCenter.info(
            "handleSessionStreamingChunk(status: $status, sessionId: $id) -> $streamChunkMessage",
            true
        )

        // Branches are tested in order. A chunk with status 1 and isLast wins over any streaming
        // status, then STARTED or FULL, then TRANSMITTING or FINISHED, and any other status does
        // nothing. Example: a FINISHED chunk with status 1 and isLast is written directly and
        // skips the proxy.
        when {
            // 处理完成状态
            streamChunkMessage.status == 1 && streamChunkMessage.isLast -> {
                // The final content is written to the database and to the open state, then the
                // stream for this msgId is cancelled and the callbacks are flushed, all in order
                // inside one launched coroutine.
                launchSafe {
                    localDataSource.updateMessageContent(
                        id,
                        streamChunkMessage.msgId,
                        true,
                        streamChunkMessage.content,
                        MessageStatus.SUCCESS,
                        ReplyStatus.COMPLETED.localStatus
                    )

                    getMessageSource(id)?.updateMessageContent(
                        id,
                        streamChunkMessage.msgId,
                        true,
                        streamChunkMessage.content,
                        MessageStatus.SUCCESS,
                        ReplyStatus.COMPLETED.localStatus
                    )

                    // The proxy flow is cancelled only after the full content is stored, so no
                    // later sampled chunk overwrites it.
                    finishStreamingMessage(streamChunkMessage.msgId)
                    flushPendingCallbacks(id)
                }
            }

            // 处理起始/完整状态
            status == StreamingStatus.STARTED || status == StreamingStatus.FULL -> {
                // STARTED stores the chunk as PROCESSING and STREAMING. FULL stores it as SUCCESS
                // and FINISHED and passes true as the last argument.
                streamingMessageProxy.handleStreamingChunk(
                    streamChunkMessage.msgId,
                    streamChunkMessage.content,
                    true,
                    if (isFull) {
                        MessageStatus.SUCCESS
                    } else {
                        MessageStatus.PROCESSING
                    },
                    if (isFull) {
                        ReplyStatus.FINISHED
                    } else {
                        ReplyStatus.STREAMING
                    }.localStatus,
                    isFull
                )

                // Only FULL ends the wait here. STARTED waits for later chunks.
                if (isFull) {
                    flushPendingCallbacks(id)
                    launchSafe {
                        remoteDataSource.refreshSessionInfo(id)
                    }
                }
            }

            // 处理传输中/完成状态
            status == StreamingStatus.TRANSMITTING || status == StreamingStatus.FINISHED -> {
                // TRANSMITTING keeps the reply PROCESSING and STREAMING. FINISHED marks it SUCCESS
                // and FINISHED and passes true as the last argument.
                val isFinished = status == StreamingStatus.FINISHED
                streamingMessageProxy.handleStreamingChunk(
                    streamChunkMessage.msgId,
                    streamChunkMessage.content,
                    false,
                    if (isFinished) {
                        MessageStatus.SUCCESS
                    } else {
                        MessageStatus.PROCESSING
                    },
                    if (isFinished) {
                        ReplyStatus.FINISHED
                    } else {
                        ReplyStatus.STREAMING
                    }.localStatus,
                    isFinished
                )

                // A FINISHED chunk flushes callbacks and refreshes session info, just as FULL
                // does.
                if (isFinished) {
                    flushPendingCallbacks(id)
                    launchSafe {
                        remoteDataSource.refreshSessionInfo(id)
                    }
                }
            }
        }
    }

    /**
     * 【回调处理函数】接收记忆消息
     */
    private fun receiveMemoryMessage(message: MemoryMessage) {
        // A memory that is not optimized and whose status is not 4 only adds one to the unread
        // counter. Example: isOptimized false with status 2 turns a stored count of 3 into 4.
        // isOptimized true, or status 4, posts an event instead.
        if (!message.isOptimized && message.status != 4) {
            // 记忆未读数加一
            launchSafe {
                // Reads the first stored value, defaulting to 0, and writes it back plus one.
                val unreadCount = dataStoreManager.getInt("memory_unread_count", 0).first()
                dataStoreManager.putInt("memory_unread_count", unreadCount + 1)
            }
            return
        }
        // The remaining memories are converted and posted through MemoryEventCenter instead of
        // being counted.
        val memory: Memory = message.toMemory()
        // A merge result (merged memory or failure) names its source memories in originalIds and
        // goes to the merge handler; it has a new id, so a Modify would match nothing.
        val event = if (memory.originalIds.isNullOrBlank()) MemoryEventCenter.MemoryEvent.Modify else MemoryEventCenter.MemoryEvent.Merge
        MemoryEventCenter.postEvent(event, memory)
    }

    /**
     * The server's result is passed through unchanged.
     */
    override suspend fun getSessionDetail(sessionId: String): DalraVexResult<SessionDetail> =
        remoteDataSource.getSessionDetail(sessionId)

    /**
     * Returns the result of requestInspiration for the session unchanged.
     */
    override suspend fun getRemotePagingMessages(sessionId: String): DalraVexResult<List<String>> =
        remoteDataSource.requestInspiration(sessionId)

    /**
     * Only the local database is updated.
     */
    override suspend fun markSessionAsRead(sessionId: String) {
        localDataSource.markSessionAsRead(sessionId)
    }

    /**
     * 执行并清空会话的待处理回调
     */
    private fun flushPendingCallbacks(sessionId: String) {
        // Stops the session's timer, runs every queued callback in the order it was added, then
        // leaves an empty list. A session with nothing queued only gets the empty list.
        cancelTimeoutJob(sessionId)
        pendingCallbacks[sessionId]?.forEach {
            it()
        }
        // A new list replaces the old one, so callbacks queued later start fresh.
        pendingCallbacks[sessionId] = mutableListOf()
    }

    /**
     * 完成流式消息
     */
    internal fun finishStreamingMessage(messageId: Long) {
        // Stops the sampled flow that handles this message's chunks.
        streamingMessageProxy.cancel(messageId)
    }

    internal fun getMessageSource(sessionId: String): MessageRepository.MessageSessionState? {
        // Returns null when the session was never entered, was entered with a null state or has
        // been cleared. Callers then update only the database.
        return sessionMessageSources[sessionId]
    }

    /**
     * 【回调处理函数】会话频道消息监听器
     */
    inner class ChannelMsgListener(private val sessionId: String) : PubSubManager.ChannelMessageListener {
        /**
         * Each push on a session channel is decoded and dispatched by type. Message types other
         * than the four handled here are ignored.
         */
        override fun onMessage(channelMsg: ChannelMessage) {
            LogModule.MessageCenter.info("收到频道($sessionId) ${channelMsg.messageName} 消息 -> $channelMsg"
                , true)

            // Memory pushes are handled here, upvote and likability pushes go to every
            // messageListener, and chat messages are stored.
            ChannelMessageDecoder.decode(channelMsg) { rsp ->
                when (rsp) {
                    is MemoryMessage -> receiveMemoryMessage(rsp)

                    is AiUpvoteMessage -> messageListeners.forEach { it.onAiUpvoteMessageReceived(rsp) }

                    is LikabilityMessage -> messageListeners.forEach { it.onLikabilityMessageReceived(rsp) }

                    is ChatMessage -> {
                        // A pushed chat message is saved and merged into the open session. This is
                        // how a non-streaming reply reaches the screen.
                        launchSafe {
                            localDataSource.saveMessage(rsp)
                            getMessageSource(sessionId)?.addOrUpdateMessage(sessionId, rsp)
                        }
                        // A completed reply flushes at once, without waiting for the launched
                        // save.
                        if (rsp.resolveReplyStatus() == ReplyStatus.COMPLETED) {
                            flushPendingCallbacks(sessionId)
                        }
                    }
                }
            }
        }
    }

    /**
     * 服务启动后注册的会话列表监听
     */
    private class UnreadCountListener : SessionListener {
        /**
         * Registered as an observer by clearAllMessages. Its body is empty, so updates it receives
         * change nothing.
         */
        override fun onSessionsUpdated(sessions: List<ChatSession>) {
        }
    }

    // endregion 消息数据流（回调）处理函数

    // region 超时处理

    fun cancelTimeoutJob(sessionId: String) {
        // Does nothing when the session has no timer.
        timeoutJobs[sessionId]?.cancel()
        timeoutJobs.remove(sessionId)
    }

    /**
     * 超时处理
     */
    private fun startMessageTimeoutJob(sessionId: String) {
        // Any earlier timer for the session is replaced, so only the latest request's deadline
        // counts.
        cancelTimeoutJob(sessionId)
        // Runs in a new scope on the Default dispatcher that is not tied to any lifecycle. Only
        // cancelTimeoutJob stops it before the delay ends.
        timeoutJobs[sessionId] = CoroutineScope(Dispatchers.Default).launch {
            // Waits for the configured timeout, 30 seconds by default.
            delay(getAiResponseTimeout())

            LogModule.MessageCenter.error("会话 $sessionId 消息响应超时", true)

            // The session's sending messages are marked failed in a launched coroutine, and the
            // callbacks run right after without waiting for that write.
            launchSafe {
                localDataSource.markSendingMessagesFailed(sessionId)
            }

            flushPendingCallbacks(sessionId)
        }
    }

    /**
     * AI响应超时时间（毫秒）
     */
    private fun getAiResponseTimeout(): Long {
        // The configured value is in seconds, with a default of 30 giving 30 * 1000 = 30000 ms.
        // Multiplying by 1000L makes the result a Long.
        return ConfigureCenter.getInstance().getInt(ConfigNamespace.CommonNamespace.name, "ai_response_timeout", 30) * 1000L
    }

    // endregion 超时处理

    override suspend fun enterSession(sessionId: String, source: MessageRepository.MessageSessionState?) {
        // A non-null state becomes the target of every mirror update for this session, while null
        // removes any earlier one.
        if (source != null) {
            sessionMessageSources[sessionId] = source
        } else sessionMessageSources.remove(sessionId)

        // The subscription model is derived from the sessionId alone, so clearSession can rebuild
        // the same model later.
        val model = remoteDataSource.getSessionSubModel(sessionId)
        val listener = ChannelMsgListener(sessionId)
        channelMsgListeners[sessionId] = listener

        // The listener is attached before subscribing, so messages delivered right after the
        // subscription already have a handler.
        remoteDataSource.addChannelListener(model, listener)
        remoteDataSource.subscribe(model)
    }

    override fun clearSession(sessionId: String) {
        // cancelAll stops every active streaming flow, not only the flows of this session.
        streamingMessageProxy.cancelAll()
        // From here on, updates for this session reach only the database.
        sessionMessageSources.remove(sessionId)

        val model = remoteDataSource.getSessionSubModel(sessionId)
        remoteDataSource.unsubscribe(model)
        // The same listener instance stored by enterSession is removed. Without an entry, only the
        // unsubscribe above takes place.
        channelMsgListeners[sessionId]?.let {
            remoteDataSource.removeChannelListener(model, it)
        }
        channelMsgListeners.remove(sessionId)
    }

}
