/*
 * Drives one chat screen. loadData binds the view model to a session, registers the signal and
 * custom message listeners with MessageRepository, and launches parallel loads of the session
 * detail, role info, messages and unread memory state. All results go into the single ChatState
 * through updateState, while one-off UI effects such as toasts, closing the drawer and scrolling
 * go out through sendEffect. The repository reads and writes the message list through
 * chatListModifier, so the list in state is shared with it. Intents run in coroutines through
 * handleIntentBody, and onCleared leaves the session and unregisters both listeners.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.ids.ChannelKey
import app.chat.intent.ChatAction
import app.chat.intent.ChatIntent
import app.chat.intent.ChatState
import com.google.gson.Gson
import com.ximalaya.pubsubsdk.model.SignalMsg
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.chatsetting.repository.ChatSettingRepository
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.memory.repository.MemoryRepository
import com.galnevex.dalravex.data.message.repository.CustomMsgListener
import com.galnevex.dalravex.data.message.repository.MessageRepository
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.role.repository.RoleRepository
import com.galnevex.dalravex.data.setting.usecase.SettingUseCase
import com.galnevex.dalravex.pubsub.model.bean.AiUpvoteMessage
import com.galnevex.dalravex.pubsub.model.bean.ChatMessage
import com.galnevex.dalravex.pubsub.model.bean.LikabilityMessage
import com.galnevex.dalravex.pubsub.model.bean.content.InspirationSignalContent
import com.galnevex.dalravex.ui.main.message.components.ChatMoreItemType
import com.galnevex.dalravex.utils.log.LogModule.ChatList as ChatListModule
import com.galnevex.dalravex.utils.log.LogModule.MessageCenter as MessageCenterModule
import dagger.hilt.android.lifecycle.HiltViewModel
import app.data.mapper.Gender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pubsubcallback.SignalListener
import userdata.UserLocalDataSource
import javax.inject.Inject
import kotlin.math.abs

/**
 * 聊天页 ViewModel。
 *
 * 负责会话消息加载、发送、编辑、历史消息、灵感回复和好感度联动。
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    internal val messageRepository: MessageRepository,
    private val roleInfoRepository: RoleRepository,
    private val memoryRepository: MemoryRepository,
    internal val dataStoreManager: DataStoreManager,
    private val youthModeUseCase: SettingUseCase,
    private val debugManager: DebugManager,
    private val chatSettingRepository: ChatSettingRepository,
    internal val localUserDataSource: UserLocalDataSource
) : BaseViewModel<ChatState, ChatIntent, ChatAction>(ChatState()) {

    /**
     * 会话ID
     */
    internal lateinit var sessionId: String

    /**
     * 订阅频道
     */
    private lateinit var channelKey: ChannelKey

    /**
     * 好感度阶段变化时先隐藏名字，名字动画结束后再显示的新名字与正负
     */
    internal var pendingFavorabilityInfo: String = ""
    /**
     * Starts as true; setAiUpvoteEnabled also overwrites it, just as setDraftText overwrites
     * pendingFavorabilityInfo.
     */
    internal var pendingFavorabilityUpgraded: Boolean = true

    /**
     * 当前请求灵感回复的消息ID
     */
    private var curMsgId: Long = -1L

    /**
     * 自定义消息侦听器
     */
    private val customMsgListener = object : CustomMsgListener {

        // Messages for other sessions are dropped; sessionId is read here, and loadData sets it in
        // the same call that registers this listener.
        override fun onAiUpvoteMessageReceived(msg: AiUpvoteMessage) {
            if (msg.sessionId == sessionId) {
                viewModelScope.launch {
                    updateAiUpvoteState(msg)
                }

                // 需要展示动画时，触发 UI 动画反馈
                if (msg.showAnimation) {
                    // The animation intent is sent without waiting for the state update launched
                    // above.
                    sendIntent(ChatIntent.PlainAction)
                }
            }
        }

        // Session matching and the visibility check happen in handleFavorabilityMessage, not here.
        override fun onLikabilityMessageReceived(msg: LikabilityMessage) {
            // 好感度消息
            handleFavorabilityMessage(msg)
        }

    }

    /**
     * 消息信号量侦听器
     */
    private val signalListener = object : SignalListener {

        // Signals of any other type are ignored; the payload is parsed off the calling thread in
        // handleInspirationSignalMsg.
        override fun onSignalReceived(msg: SignalMsg) {
            // 类型 2 为灵感回复信号量
            if (msg.type == 2) {
                handleInspirationSignalMsg(msg)
            }
        }

    }

    /**
     * 消息会话修改器
     */
    private val chatListModifier = object : MessageRepository.MessageSessionState {

        /**
         * 获取消息列表
         */
        override fun getMessages(): List<ChatMessage> {
            // Reads the current state snapshot, so the repository sees whatever updateListState
            // last wrote.
            return state.value.chatMessages
        }

        /**
         * 尝试滚动到底部
         */
        override fun tryScrollToBottom() {
            // Uses the default non-animated scroll; scrollChatListToBottom does nothing when the
            // list is empty.
            viewModelScope.launch {
                scrollChatListToBottom()
            }
        }

        /**
         * 更新消息列表
         *
         * @param newList 新消息列表
         */
        override fun updateListState(newList: List<ChatMessage>) {
            // Set at once: the repository builds each list from getMessages(), so a launched (later)
            // write would undo the changes made in between.
            updateState { it.copy(chatMessages = newList) }
        }

        /**
         * 获取会话 ID
         */
        override fun getSessionId(): String {
            // Throws if read before loadData assigns sessionId, because the property is lateinit;
            // the repository receives this object from enterSession, which is launched after that
            // assignment.
            return sessionId
        }

    }

    /**
     * Sets the menu and starts four coroutines tied to viewModelScope; none of them reads
     * sessionId, so they can start before loadData.
     */
    init {
        // “更多”面板：对话管理、记忆管理、新开对话
        updateState { it.copy(moreMenus = listOf(ChatMoreItemType.ChatManage, ChatMoreItemType.MemoryManage, ChatMoreItemType.NewChat)) }
        viewModelScope.launch {
            // 观察青少年模式开关
            youthModeUseCase.observeSettings().collectLatest { enabled ->
                updateState { state -> state.copy(isYouthModeEnabled = enabled) }
            }
        }
        // Reads the full-screen preference once, defaulting to true; later changes to the stored
        // value are not picked up by this view model.
        viewModelScope.launch {
            val fullScreenChat = dataStoreManager.getBoolean("full_screen_chat", true).first()
            updateState { state -> state.copy(fullScreenChat = fullScreenChat) }
        }
        viewModelScope.launch {
            localUserDataSource.userIdFlow.collect { uid ->
                updateState { state -> state.copy(userId = uid) }
            }
        }
        // Both this global counter and the per-session status in queryUnreadMemory write
        // showMoreUnreadFlag, so whichever emits last wins; e.g. a global count of 0 arriving
        // after a session count of 3 hides the flag.
        viewModelScope.launch {
            dataStoreManager.getInt("memory_unread_count").collect { count ->
                // 更新未读记忆数量
                updateState { state -> state.copy(showMoreUnreadFlag = count > 0) }
            }
        }
    }

    /**
     * 处理聊天页意图
     */
    override fun handleAction(action: ChatIntent) {
        // Each intent gets its own coroutine, so two intents sent back to back may interleave at
        // their suspension points.
        viewModelScope.launch {
            handleIntentBody(action)
        }
    }

    internal fun emitAction(action: ChatAction) = sendEffect(action)

    /**
     * Uses the same effect path as emitAction.
     */
    internal fun emitIntent(action: ChatAction) = sendEffect(action)

    /**
     * Writes the pending favorability name field; it has no other effect.
     */
    internal fun setDraftText(text: String) {
        pendingFavorabilityInfo = text
    }

    internal fun setAiUpvoteEnabled(enabled: Boolean) {
        pendingFavorabilityUpgraded = enabled
    }

    /**
     * Rebuilt on every read, so it follows the current sessionId and environment; reading it
     * before loadData throws because sessionId is lateinit.
     */
    internal val favorabilityUpgradeDialogUrl: String
        get() = buildFavorabilityUrl()

    /**
     * Refreshes the session detail without fetching role info.
     */
    internal suspend fun fetchSessionDetail() = getSessionDetail(false)

    /**
     * animate is ignored; loadPreviousMsg decides on its own whether anything is loaded.
     */
    internal suspend fun loadPreviousMessages(@Suppress("UNUSED_PARAMETER") animate: Boolean) = loadPreviousMsg()

    /**
     * Starts an inspiration reply request for lastMsgId and makes it the id that later signals
     * must match.
     */
    internal fun updateSortTime(lastMsgId: Long) = requestInspiration(lastMsgId)

    /**
     * Starts another observer of the AI upvote setting on every call.
     */
    internal fun applyAiUpvoteConfig(enabled: Boolean) = updateAiUpvoteConfig(enabled)

    /**
     * 离开会话并注销监听
     */
    override fun onCleared() {
        // Only loadData sets sessionId, so the guard skips clearSession when no data was ever
        // loaded; both listeners are unregistered in every case.
        if (::sessionId.isInitialized) messageRepository.clearSession(sessionId)
        messageRepository.unregisterCallback(signalListener)
        messageRepository.unregisterMessageObserver(customMsgListener)
        super.onCleared()
    }

    /**
     * 编辑消息回复
     */
    internal fun editMessage() {
        viewModelScope.launch {
            // The edit target is read before the editor is hidden, so the values sent are the ones
            // shown at submit time.
            val editingMsgId = state.value.editMsgId
            val editingText = state.value.editMsgContent
            updateState { it.copy(editMsgVisible = false) }
            // The first callback re-enables input; the second shows the message as a toast and
            // reloads the list from the repository.
            messageRepository.editMessageSuspend(sessionId, editingMsgId, editingText, {
                updateState { it.copy(chatInputDisabled = false) }
            }) { _, message ->
                sendEffect(ChatAction.ShowToast(message, false))
                viewModelScope.launch {
                    loadMessages(sessionId)
                }
            }
        }
    }

    private fun buildFavorabilityUrl(): String {
        // Debug environments use the test host; the query also marks the page as a bottom dialog
        // with a fixed height of 380.
        val host = if (debugManager.isDebugEnvironment()) {
            "https://test.service.example/gatekeeper/favorability"
        } else {
            "https://service.example/gatekeeper/favorability"
        }
        return "$host?sessionId=$sessionId&_bottomDialog=true&_fixHeight=380"
    }

    /**
     * 获取角色资料信息
     *
     * @param characterId 角色ID
     */
    private suspend fun getRoleInfoDetail(characterId: Long) {
        // characterId is stored before the request, so it is kept even if the fetch fails.
        updateState { it.copy(characterId = characterId) }
        // The one-shot fetch fills the header first; the observer below keeps it in sync and reads
        // other field names (imageUrl, avatar).
        roleInfoRepository.getRoleById(characterId).onSuccess { entity ->
            updateState {
                it.copy(
                    bgUrl = entity.bgUrl,
                    roleName = entity.nickname,
                    roleAvatar = entity.avatarUrl
                )
            }
        }
        // collect suspends for as long as the flow emits, so this function does not return until
        // then; loadData launches it in its own coroutine, and non-success results keep the last
        // values.
        roleInfoRepository.observeRole(characterId).collect { result ->
            val entity = (result as? DalraVexResult.Success)?.data ?: return@collect
            updateState {
                it.copy(
                    bgUrl = entity.imageUrl,
                    roleName = entity.nickname,
                    roleAvatar = entity.avatar
                )
            }
        }
    }

    /**
     * 查询当前会话未读记忆
     *
     * @param sessionId 会话ID
     */
    private suspend fun queryUnreadMemory(sessionId: String) {
        // Suspends for as long as the status flow emits; failure results are skipped and leave the
        // flag unchanged.
        memoryRepository.getMemoryStatus(sessionId).collect { status ->
            // 更新未读记忆状态
            val count = (status as? DalraVexResult.Success)?.data ?: return@collect
            updateState { it.copy(showMoreUnreadFlag = count > 0) }
        }
    }

    /**
     * 主动拉取灵感回复
     *
     * @param curMsgId 消息ID
     */
    private fun requestInspiration(curMsgId: Long) {
        // Stored before the request so handleInspirationSignalMsg can match a later signal to this
        // message.
        this.curMsgId = curMsgId
        viewModelScope.launch {
            // Clears the previous list and the failure flag so the panel shows loading.
            updateState {
                it.copy(
                    inspirationLoading = true,
                    inspirationLoadFailed = false,
                    inspirationList = emptyList()
                )
            }
            // Success with null data becomes an empty list.
            when (val result = messageRepository.getRemotePagingMessages(sessionId)) {
                is DalraVexResult.Success -> {
                    val list = result.data.orEmpty()
                    viewModelScope.launch {
                        updateState { it.copy(inspirationList = list, inspirationLoading = false) }
                    }
                }

                is DalraVexResult.Failure -> {
                    // Code 1200 only stops loading, code 1301 leaves the launch with no state
                    // change and no toast (loading stays true), and any other code marks the load
                    // as failed; every code except 1301 then shows result.msg.
                    when (result.code) {
                        1200 -> viewModelScope.launch {
                            updateState { it.copy(inspirationLoading = false) }
                        }

                        1301 -> return@launch

                        else -> viewModelScope.launch {
                            updateState { it.copy(inspirationLoading = false, inspirationLoadFailed = true) }
                        }
                    }
                    sendEffect(ChatAction.ShowToast(result.msg))
                }
            }
        }
    }

    /**
     * 滚动至底部
     *
     * @param animate 是否带动画
     */
    fun scrollChatListToBottom(animate: Boolean = false) {
        // When more history exists the index is one past the message count; e.g. 20 messages with
        // hasMore give index 21, otherwise 20.
        val currentState = state.value
        if (currentState.chatMessages.isEmpty()) return
        val count = if (currentState.chatMessagesHasMore) {
            currentState.chatMessages.size + 1
        } else {
            currentState.chatMessages.size
        }

        ChatListModule.debug("scrollChatListToBottom($animate, $count)")

        sendEffect(ChatAction.ScrollChatListToBottom(animate = animate, index = count))
    }

    /**
     * 获取会话详情
     *
     * @param init 是否同时获取角色信息
     */
    private suspend fun getSessionDetail(
        init: Boolean
    ) {
        // While the inspiration panel is open, the detail is not requested; only role info loads,
        // and only when init is set and a character id is known.
        if (state.value.inspirationSelected) {
            if (init && state.value.characterId > 0L) {
                getRoleInfoDetail(state.value.characterId)
            }
            return
        }
        when (val result = messageRepository.getSessionDetail(sessionId)) {
            is DalraVexResult.Failure -> {
                // Marks the detail as loaded even on failure so the UI stops waiting; favorability
                // and identity fields keep their previous values.
                ChatListModule.error("获取会话详情失败(${result.code}): ${result.msg}", true)
                updateState { it.copy(isSessionDetailLoaded = true) }
                return
            }

            is DalraVexResult.Success -> {
                // Success with null data returns without setting isSessionDetailLoaded.
                val detail = result.data ?: return
                // A non-numeric character id becomes 0, which also skips the role fetch below.
                val characterId = detail.character.characterId.toLongOrNull() ?: 0L
                val llmId = detail.modelInfo.llmId
                val llmName = detail.modelInfo.llmName
                // Each reply is trimmed; a null list stays null.
                val replies = detail.inspirationReplies?.map { text -> text.trim() }
                val stageName = detail.likabilityInfo?.likabilityStageName ?: ""
                // 进度为 0~100，转换为 0~1
                val progress = (detail.likabilityInfo?.currentStageProgress?.coerceIn(0.0f, 100.0f) ?: 0.0f) / 100.0f
                // Progress 42.5 is stored as 0.425 and 150 is clamped to 100, giving 1.0; a score
                // of -5 makes favorabilityNamePositive false, while 0 counts as positive.
                val score = detail.likabilityInfo?.likabilityScore ?: 0
                updateState {
                    it.copy(
                        isSessionDetailLoaded = true,
                        characterId = characterId,
                        showFavorability = detail.likabilityInfo != null,
                        favorabilityName = stageName,
                        favorabilityNamePositive = score >= 0,
                        favorabilityProgress = progress,
                        favorabilityRate = score,
                        inspirationReplies = replies,
                        identifyId = detail.identify.id,
                        userName = detail.identify.name,
                        userGender = Gender.fromCode(detail.identify.gender),
                        userIdentityDesc = detail.identify.desc,
                        llmId = llmId,
                        llmModelName = llmName,
                        showInteractionSwitch = detail.showInteractionSwitch,
                        interactionEnabled = detail.interactionEnabled
                    )
                }
                // 获取角色信息
                if (init && characterId > 0L) {
                    // Role info is fetched here only when init is true, i.e. loadData had no
                    // character id; this call keeps collecting role updates.
                    getRoleInfoDetail(characterId)
                }
            }
        }
    }

    /**
     * 尝试创建新对话
     */
    internal suspend fun tryCreateNewChat() {
        // Youth mode blocks a new chat before any request is made.
        if (state.value.isYouthModeEnabled) {
            sendEffect(ChatAction.ShowToast("青少年模式下不可使用此功能"))
            return
        }
        // data false is not a failure result. It closes the drawer and shows the server message
        // instead of asking to confirm a new chat.
        when (val result = messageRepository.getMessagesByRange(sessionId, state.value.characterId, state.value.identifyId, state.value.llmId)) {
            is DalraVexResult.Success -> {
                // Only a data value of exactly true opens the confirmation dialog; null is handled
                // like false.
                if (result.data == true) {
                    updateState { it.copy(showNewChatDialog = true) }
                } else {
                    sendEffect(ChatAction.CloseDrawer)
                    sendEffect(ChatAction.ShowToast(result.msg))
                }
            }

            is DalraVexResult.Failure -> {
                sendEffect(ChatAction.ShowToast(result.msg))
            }
        }
    }

    /**
     * 处理好感度消息
     */
    private fun handleFavorabilityMessage(message: LikabilityMessage) {
        // Ignored until the session detail has enabled favorability, and for other sessions.
        if (state.value.showFavorability && message.sessionId == sessionId) {
            // Progress arrives as 0–100; e.g. 37 becomes 0.37 and 120 is clamped to 1.0.
            val progress = (message.currentStageProgress.toFloat() / 100.0f).coerceIn(0.0f, 1.0f)
            // Only a stage change with a positive score change counts as an upgrade; a stage drop
            // does not.
            val stageUpgraded = message.stageChanged && message.scoreChange > 0
            // 每分变化 125ms，最长 800ms
            val animDuration = (abs(message.scoreChange) * 125L).coerceAtMost(800L)
            // For example a change of -3 gives 375 ms, and a change of 10 gives 1250 ms, capped to
            // 800.
            viewModelScope.launch {
                applyFavorabilityMessage(message, stageUpgraded, progress, animDuration)
            }
        }
    }

    /**
     * 更新 AI 点赞配置
     *
     * @param enabled 是否开启
     */
    private fun updateAiUpvoteConfig(enabled: Boolean) {
        // Each call starts another collector; a failed update puts the switch back.
        viewModelScope.launch {
            chatSettingRepository.observeShowAiUpvote(enabled).collect(UpvoteConfigCollector(enabled, this@ChatViewModel))
        }
    }

    /**
     * 处理灵感回复信号量
     */
    private fun handleInspirationSignalMsg(msg: SignalMsg) {
        // Signals are dropped while the inspiration panel is closed.
        if (!state.value.inspirationSelected) {
            ChatListModule.debug("收到灵感回复信号量但面板未打开，无需处理")
            return
        }
        // A signal with no body is ignored.
        val content = msg.msg ?: return
        viewModelScope.launch {
            try {
                // JSON parsing runs on the Default dispatcher; a parse error or any later error is
                // caught and logged below instead of failing the coroutine.
                val signalContent = withContext(Dispatchers.Default) {
                    Gson().fromJson(content, InspirationSignalContent::class.java)
                }
                ChatListModule.info("处理灵感回复信号量[1]: $signalContent", true)
                // A missing or non-numeric message id, or a missing session id, ends handling
                // without logging.
                val msgId = signalContent.msgId?.toLongOrNull() ?: return@launch
                if (signalContent.sessionId.isNullOrEmpty()) return@launch
                ChatListModule.info("处理灵感回复信号量[2]: curMsgId($curMsgId), msgId($msgId)", true)
                // Requests again only when the signal is for the message last requested and for
                // this session; e.g. curMsgId 42 with a signal msgId of 41 is ignored.
                if (curMsgId == msgId) {
                    if (sessionId == signalContent.sessionId) {
                        ChatListModule.info("处理灵感回复信号量: 信息匹配，再次请求灵感回复 req", true)
                        requestInspiration(msgId)
                    }
                }
            } catch (e: Throwable) {
                ChatListModule.error("处理灵感回复信号量错误: " + Log.getStackTraceString(e), true)
            }
        }
    }

    /**
     * 发送消息
     *
     * @param content 文本内容
     */
    internal suspend fun sendMessage(content: String) {
        // The streaming flag picks the streamed send API. Both paths use the same four callbacks
        // in the same order: 1300 rejected (character deleted), 1200 limited (charge), finished,
        // error text.
        val onRejected = { updateState { it.copy(characterDeleted = true) } }
        val onLimited = { updateState { it.copy(showChargeDialog = true) } }
        val onFinished = { updateState { it.copy(chatInputDisabled = false) } }
        val onError = { message: String -> sendEffect(ChatAction.ShowToast(message)) }
        // The flag is read on every send, so changing it affects the next message.
        if (debugManager.useStreamingTransition()) {
            messageRepository.sendMessageNew(sessionId, content, onRejected, onLimited, onFinished, onError)
            return
        }
        messageRepository.sendMessage(sessionId, content, onRejected, onLimited, onFinished, onError)
    }

    /**
     * 重新发送失败的本地消息
     */
    internal suspend fun sendRetryMessage() {
        // Retries use the local id and text kept in state; the callbacks match those in
        // sendMessage.
        val msgId = state.value.resendMsgLocalId
        val content = state.value.resendMsgContent
        val onRejected = { updateState { it.copy(characterDeleted = true) } }
        val onLimited = { updateState { it.copy(showChargeDialog = true) } }
        val onFinished = { updateState { it.copy(chatInputDisabled = false) } }
        val onError = { message: String -> sendEffect(ChatAction.ShowToast(message)) }
        if (debugManager.useStreamingTransition()) {
            messageRepository.resendLocalStreamMessage(sessionId, msgId, content, onRejected, onLimited, onFinished, onError)
            return
        }
        messageRepository.resendLocalMessage(sessionId, msgId, content, onRejected, onLimited, onFinished, onError)
    }

    /**
     * 加载会话数据
     *
     * @param sessionId 会话ID
     * @param characterId 角色ID
     * @param newSession 是否新会话
     */
    fun loadData(sessionId: String, characterId: Long, newSession: Boolean) {
        // Runs once per view model: the flag is set before any other work, so a later call returns
        // at once even with other arguments.
        if (state.value.isDataLoaded) return
        MessageCenterModule.debug("loadData() newSession: $newSession")
        updateState { it.copy(isDataLoaded = true) }
        messageRepository.registerCallback(signalListener)
        messageRepository.registerMessageObserver(customMsgListener)
        // Must be assigned before the launches below, which all read sessionId.
        this.sessionId = sessionId
        channelKey = ChannelKey.SessionChannel(sessionId)
        // enterSession hands the repository chatListModifier, which gives it read and write access
        // to the list in state.
        viewModelScope.launch {
            messageRepository.enterSession(sessionId, chatListModifier)
        }
        // Without a character id, the session detail supplies one and then fetches role info; with
        // one, detail and role info load in parallel.
        if (characterId <= 0L) {
            viewModelScope.launch {
                getSessionDetail(true)
            }
        } else {
            viewModelScope.launch {
                getSessionDetail(false)
            }
            viewModelScope.launch {
                getRoleInfoDetail(characterId)
            }
        }
        // Messages and unread memory load in parallel with the detail requests; no order among
        // these coroutines is enforced.
        viewModelScope.launch {
            loadMessages(sessionId)
        }
        viewModelScope.launch {
            queryUnreadMemory(sessionId)
        }
    }

    /**
     * 加载消息列表并同步最新消息
     *
     * @param sessionId 会话ID
     */
    private suspend fun loadMessages(sessionId: String) {
        // With no anchor this returns the latest page as a pair of (hasMore, messages).
        val result = messageRepository.loadMessagesBefore(sessionId)
        ChatListModule.debug("更新消息列表(${result.second.size})")
        updateState {
            it.copy(
                chatMessagesHasMore = result.first,
                chatMessages = result.second
            )
        }
        // Scrolls once the local page is in state, before the server sync starts.
        scrollChatListToBottom()
        // Input stays disabled from onStart until onComplete.
        messageRepository.syncMessages(
            sessionId,
            onStart = { updateState { it.copy(chatInputDisabled = true) } },
            onComplete = { updateState { it.copy(chatInputDisabled = false) } },
            onUpdate = { _ ->
                viewModelScope.launch {
                    // Each synced page: whether older messages now wait in Room, and the latest page for an empty chat.
                    messageRepository.getPagingMessages(sessionId).let { (hasMore, messages) ->
                        updateState { it.copy(chatMessagesHasMore = hasMore, chatMessages = it.chatMessages.ifEmpty { messages }) }
                    }
                    // Unread memory is queried again after each synced page.
                    queryUnreadMemory(sessionId)
                }
            }
        )
    }

    /**
     * 加载更早的历史消息
     */
    private suspend fun loadPreviousMsg() {
        // Skips when no older messages exist or a load is running, so repeated triggers don't
        // fetch the same page twice.
        if (!state.value.chatMessagesHasMore || state.value.isLoadingPreviousMsg) return
        updateState { it.copy(isLoadingPreviousMsg = true) }
        // The oldest message shown anchors the query by both its server id and its local id.
        val firstMessage = state.value.chatMessages.firstOrNull() ?: return
        val result = messageRepository.loadMessagesBefore(sessionId, firstMessage.msgId, firstMessage.localMsgId)
        updateState {
            // Older messages are prepended and the existing ones keep their order; e.g. 20 shown
            // plus 15 loaded gives 35, with the new ones at indexes 0–14.
            val list = it.chatMessages.toMutableList()
            list.addAll(0, result.second)
            it.copy(chatMessagesHasMore = result.first, chatMessages = list)
        }
        // The loading flag is cleared in a separate update after the list is stored.
        updateState { it.copy(isLoadingPreviousMsg = false) }
    }

}
