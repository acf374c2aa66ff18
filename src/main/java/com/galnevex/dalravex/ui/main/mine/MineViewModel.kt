/*
 * Drives the personal page. It turns MineAction intents into coroutines that read from the
 * repositories and the config center. Each Result is folded into a copy of MineState through
 * updateState, and failures or navigation go out as one-off effects through sendEffect. The
 * own-list flow and the visitor flow share the same paging fields: characterListData, currentPage,
 * canLoadMore and isLoadingMore. The visitor page is converted into MyCharacterListData so that
 * both flows feed one list. Load-more calls depend on the state a first-page load leaves behind,
 * so they must follow one.
 */
package com.galnevex.dalravex.ui.main.mine

import androidx.lifecycle.viewModelScope
import app.sync.ConfigNamespace
import com.ximalaya.ting.android.configurecenter.ConfigureCenter
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.login.repository.LoginRepository
import com.galnevex.dalravex.data.message.repository.MessageRepository
import com.galnevex.dalravex.data.mine.repository.MineRepository
import com.galnevex.dalravex.data.mine.source.AbandonCharacterRequest
import com.galnevex.dalravex.data.mine.source.TogglePinRequest
import com.galnevex.dalravex.data.model.AuthorInfo
import com.galnevex.dalravex.data.model.MyCharacterListData
import com.galnevex.dalravex.data.model.UserInfo
import com.galnevex.dalravex.data.setting.usecase.SettingUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 个人模块视图模型
 */
@HiltViewModel
class MineViewModel @Inject constructor(
    private val loginRepository: LoginRepository,
    private val mineRepository: MineRepository,
    private val messageRepository: MessageRepository,
    private val youthModeUseCase: SettingUseCase,
    private val debugManager: DebugManager
) : BaseViewModel<MineState, MineAction, MineNavigationEvent>(MineState()) {

    /**
     * 获取反馈链接（根据环境选择）
     */
    fun getFeedbackUrl(): String {
        // The test feedback page is chosen only when DebugManager reports a debug environment, and
        // the production page in every other case. Both carry the same path and fullscreen query.
        return if (debugManager.isDebugEnvironment()) {
            "https://app.test.example/gatekeeper/feedback?_fullscreen=1"
        } else {
            "https://app.example/gatekeeper/feedback?_fullscreen=1"
        }
    }
    
    /**
     * 举报链接：举报走同一个反馈页
     */
    fun reportUrl(): String = getFeedbackUrl()

    /**
     * The youth-mode collector starts once at construction and lives as long as viewModelScope.
     * loadJob is declared below this block, and Kotlin runs initializers and init blocks in source
     * order. Anything assigned to loadJob here would be reset to null by its initializer.
     */
    init {
        // 观察青少年模式设置
        viewModelScope.launch {
            // collectLatest drops an unfinished update when a newer setting value arrives, so the
            // state ends on the latest value.
            youthModeUseCase.observeSettings().collectLatest { isEnabled ->
                updateState { it.copy(isYouthModeEnabled = isEnabled) }
            }
        }
    }
    
    /**
     * Holds the profile observer. startUserInfoObserver cancels it before replacing it, so these
     * methods keep at most one such collector running.
     */
    private var loadJob: Job? = null

    /**
     * 处理用户意图
     */
    override fun handleAction(intent: MineAction) {
        // Each list, pin, profile, config and logout branch calls a method that launches its own
        // coroutine, so handleAction returns at once. Share and SetVisitorMode change state
        // synchronously.
        when (intent) {
            is MineAction.LoadUserInfo -> getUserInfo()
            is MineAction.LoadCharacterList -> loadCharacterList()
            is MineAction.LoadConfig -> loadConfig()
            is MineAction.LoadMoreCharacters -> loadMoreCharacters()
            is MineAction.LoadVisitorCharacterList -> loadVisitorCharacterList(intent.userId)
            is MineAction.LoadMoreVisitorCharacters -> loadMoreVisitorCharacters(intent.userId)
            is MineAction.ToggleCharacterPin -> toggleCharacterPin(intent.characterId, intent.isPinned)
            is MineAction.AbandonCharacter -> abandonCharacter(intent.characterId)
            is MineAction.Share -> updateInviteState(intent.show, intent.characterId)
            is MineAction.SetVisitorMode -> onLoginChanged(intent.isVisitorMode)
            is MineAction.Logout -> logout()
        }
    }

    /**
     * 处理访客模式变化
     * 根据是否访客模式启动或停止用户信息观察
     */
    fun onLoginChanged(isVisitor: Boolean) {
        // The visitor flag is written before the observer is toggled, so the state shows the mode
        // even while observation is stopped.
        updateState { it.copy(isVisitorMode = isVisitor) }
        if (isVisitor) {
            // In visitor mode the own profile stream is cancelled, so its emissions cannot
            // overwrite the userInfo that loadVisitorCharacterList builds for the visited author.
            stopUserInfoObserver()
        } else {
            startUserInfoObserver()
        }
    }
    
    /**
     * 启动用户信息观察
     */
    fun startUserInfoObserver() {
        // Cancelling first makes repeated calls leave a single collector rather than stacking a
        // second one on the same stream.
        stopUserInfoObserver()
        loadJob = viewModelScope.launch {
            // Null emissions are skipped, leaving the previous userInfo and isLoading untouched.
            // Only a non-null value clears isLoading and userInfoError.
            mineRepository.observeMineInfo()
                .collectLatest { userInfo ->
                    if (userInfo != null) {
                        updateState { 
                            it.copy(
                                userInfo = userInfo,
                                isLoading = false,
                                userInfoError = null
                            ) 
                        }
                    }
                }
        }
    }
    
    /**
     * 停止用户信息观察
     */
    fun stopUserInfoObserver() {
        // Clearing the reference after cancel turns later stop calls into no-ops.
        loadJob?.cancel()
        loadJob = null
    }
    
    /**
     * 加载角色列表（"我的"页面，固定18条）
     */
    private fun loadCharacterList() {
        // Resets paging to page 1 and clears isLoadingMore before the request. While this runs,
        // isCharacterListLoading makes load-more calls return at their guard. characterListData is
        // not cleared, so the old list stays until the response replaces it.
        viewModelScope.launch {
            try {
                updateState { 
                    it.copy(
                        isCharacterListLoading = true, 
                        characterListError = null,
                        currentPage = 1,
                        isLoadingMore = false
                    ) 
                }

                // The page size of 18 must match the 18 in the hasMore checks here and in
                // loadMoreCharacters. A size change that misses them breaks the full-page test.
                val result = mineRepository.getCharacterList(pageNum = 1, pageSize = 18)
                result.collect { response ->
                        response.fold(
                            onSuccess = { apiResponse ->
                                if (apiResponse.isSuccess && apiResponse.data != null) {
                                    val characterListData = apiResponse.data
                                    // More pages exist only when this page came back full and
                                    // still holds fewer items than the server total. Example: 18
                                    // items with total 40 gives true, and 18 with total 18 gives
                                    // false. 12 items with total 40 gives false, because a short
                                    // page ends paging whatever the total says.
                                    val hasMore = (characterListData.characterList?.size ?: 0) == 18 && 
                                                (characterListData.characterList?.size ?: 0) < characterListData.pagination.total
                                    updateState { 
                                        it.copy(
                                            isCharacterListLoading = false, 
                                            characterListData = characterListData,
                                            characterListError = null,
                                            currentPage = 1,
                                            canLoadMore = hasMore,
                                            isLoadingMore = false
                                        ) 
                                    }
                                } else {
                                    // The request succeeded but the server reported failure or
                                    // sent no data. The previous characterListData is kept, only
                                    // the loading and error fields change, and a toast shows the
                                    // server message or the default text.
                                    val message = apiResponse.msg ?: "获取角色列表失败"
                                    updateState { 
                                        it.copy(
                                            isCharacterListLoading = false,
                                            characterListError = message
                                        ) 
                                    }
                                    sendEffect(MineNavigationEvent.ShowToast(message))
                                }
                            },
                            onFailure = { exception ->
                                val message = exception.message ?: "获取角色列表失败"
                                updateState { 
                                    // A Result failure leaves the same state as a server-reported
                                    // failure: the list is kept, the error is set and a toast is
                                    // shown.
                                    it.copy(
                                        isCharacterListLoading = false,
                                        characterListError = message
                                    ) 
                                }
                                sendEffect(MineNavigationEvent.ShowToast(message))
                            }
                        )
                    }
            } catch (e: Exception) {
                // Catches exceptions thrown by the repository call or the flow itself, outside the
                // Result wrapper. They get the same state and toast as onFailure.
                val message = e.message ?: "获取角色列表失败"
                updateState { 
                    it.copy(
                        isCharacterListLoading = false,
                        characterListError = message
                    ) 
                }
                sendEffect(MineNavigationEvent.ShowToast(message))
            }
        }
    }

    /**
     * 加载更多角色（上拉加载更多，我的页面，一次18条）
     */
    fun loadMoreCharacters() {
        // The state is read once here. The guards and nextPage use this snapshot, while the merge
        // below works on the live state inside updateState.
        val currentState = state.value
        val characterListData = currentState.characterListData

        // 防止重复加载
        if (currentState.isCharacterListLoading || 
            currentState.isLoadingMore ||
            !currentState.canLoadMore ||
            characterListData == null ||
            characterListData.characterList.isNullOrEmpty()) {
            // Returns without a request while a first-page or load-more request is running, after
            // paging has ended, or when no list exists yet. An empty list also stops here, so
            // load-more never starts from nothing.
            return
        }
        // Example: with 36 items loaded and a total of 36, canLoadMore is switched off without a
        // request.
        if ((characterListData.characterList?.size ?: 0) >= characterListData.pagination.total) {
            updateState { it.copy(canLoadMore = false) }
            return
        }
        
        viewModelScope.launch {
            try {
                val nextPage = currentState.currentPage + 1
                // A next page above 1000 switches paging off without contacting the repository.
                if (nextPage > 1000) {
                    updateState { it.copy(canLoadMore = false) }
                    return@launch
                }
                
                // 设置加载更多状态
                updateState { 
                    // isLoadingMore makes later calls return at the guard until this request
                    // settles. Every branch below resets it to false.
                    it.copy(
                        isLoadingMore = true,
                        characterListError = null
                    ) 
                }

                val result = mineRepository.getCharacterList(pageNum = nextPage, pageSize = 18)

                result.collect { response ->
                        response.fold(
                            onSuccess = { apiResponse ->
                                if (apiResponse.isSuccess && apiResponse.data != null) {
                                    val newData = apiResponse.data

                                    // Appends the new page to the list held in state at update
                                    // time. Pagination comes from the response with page forced to
                                    // nextPage, and currentPinCount comes from the new page, while
                                    // maxPinCount and creationCenterUrl stay from page 1. If the
                                    // state holds no list at this point, the new page alone
                                    // becomes the list.
                                    updateState { currentState ->
                                        val mergedData = currentState.characterListData?.let { currentData ->
                                            currentData.copy(
                                                pagination = newData.pagination.copy(
                                                    page = nextPage,
                                                    total = newData.pagination.total
                                                ),
                                                characterList = (currentData.characterList ?: emptyList()) + (newData.characterList ?: emptyList()),
                                                currentPinCount = newData.currentPinCount
                                            )
                                        } ?: newData

                                        // 判断是否还有更多数据
                                        val hasMore = (newData.characterList?.size ?: 0) == 18 && 
                                                   (mergedData.characterList?.size ?: 0) < newData.pagination.total

                                        // hasMore tests this page's size against 18 and the merged
                                        // length against the total. Example: page 2 returns 18,
                                        // merged 36, total 50, giving true. Page 3 then returns
                                        // 14, merged 50, giving false.
                                        currentState.copy(
                                            characterListData = mergedData,
                                            currentPage = nextPage,
                                            canLoadMore = hasMore,
                                            isLoadingMore = false
                                        )
                                    }
                                } else {
                                    // On failure, currentPage and canLoadMore are left as they
                                    // were, so the next pull asks for the same page again.
                                    val message = apiResponse.msg ?: "加载更多角色失败"
                                    updateState { it.copy(isLoadingMore = false) }
                                    sendEffect(MineNavigationEvent.ShowToast(message))
                                }
                            },
                            onFailure = { exception ->
                                val message = exception.message ?: "加载更多角色失败"
                                updateState { it.copy(isLoadingMore = false) }
                                sendEffect(MineNavigationEvent.ShowToast(message))
                            }
                        )
                    }
            } catch (e: Exception) {
                val message = e.message ?: "加载更多角色失败"
                // A thrown exception only clears isLoadingMore, so a retry asks for the same page.
                updateState { it.copy(isLoadingMore = false) }
                sendEffect(MineNavigationEvent.ShowToast(message))
            }
        }
    }
    
    /**
     * 加载访客页面的角色列表（第一页，18条）
     */
    fun loadVisitorCharacterList(userId: Long) {
        // Writes into the same list fields as the own list, so it replaces whatever list is shown.
        // It also replaces userInfo and authorInfo with the author of this page.
        viewModelScope.launch {
            try {
                updateState { 
                    it.copy(
                        isCharacterListLoading = true, 
                        characterListError = null,
                        currentPage = 1,
                        isLoadingMore = false
                    ) 
                }
                
                // getCharacterPage is keyed by the visited user's id. Its response carries
                // authorInfo, and it is converted below before it enters the shared list state.
                val result = mineRepository.getCharacterPage(
                    userId = userId,
                    pageNum = 1,
                    pageSize = 18
                )
                result.collect { response ->
                        response.fold(
                            onSuccess = { apiResponse ->
                                if (apiResponse.isSuccess && apiResponse.data != null) {
                                    val characterPageData = apiResponse.data
                                    // The conversion keeps pagination, the pin counts and the
                                    // list, turning a null list into an empty one, and leaves
                                    // creationCenterUrl empty. The raw response is kept separately
                                    // in visitorCharacterListData.
                                    val convertedData = com.galnevex.dalravex.data.model.MyCharacterListData(
                                        pagination = characterPageData.pagination,
                                        characterList = characterPageData.characterList ?: emptyList(),
                                        creationCenterUrl = "",
                                        maxPinCount = characterPageData.maxPinCount,
                                        currentPinCount = characterPageData.currentPinCount
                                    )
                                    
                                    // 构建访客用户信息
                                    val userInfo = buildVisitorUserInfo(characterPageData.authorInfo, userId)
                                    
                                    // 判断是否有更多角色数据
                                    val hasMoreCharacters = (characterPageData.characterList?.size ?: 0) == 18 && 
                                                           (characterPageData.characterList?.size ?: 0) < characterPageData.pagination.total
                                    
                                    // Profile header, list and paging are written in one update,
                                    // so the visited author's name and list appear together.
                                    updateState { 
                                        it.copy(
                                            userInfo = userInfo,
                                            userInfoError = null,
                                            isCharacterListLoading = false,
                                            characterListData = convertedData,
                                            characterListError = null,
                                            currentPage = 1,
                                            canLoadMore = hasMoreCharacters,
                                            isLoadingMore = false,
                                            visitorCharacterListData = characterPageData,
                                            authorInfo = characterPageData.authorInfo
                                        ) 
                                    }
                                } else {
                                    val message = apiResponse.msg ?: "获取角色列表失败"
                                    updateState { 
                                        it.copy(
                                            isCharacterListLoading = false,
                                            characterListError = message
                                        ) 
                                    }
                                    // Failure keeps the previous list and profile, so the state
                                    // can still show the last page loaded before this call.
                                    sendEffect(MineNavigationEvent.ShowToast(message))
                                }
                            },
                            onFailure = { exception ->
                                val message = exception.message ?: "获取角色列表失败"
                                updateState { 
                                    it.copy(
                                        isCharacterListLoading = false,
                                        characterListError = message
                                    ) 
                                }
                                sendEffect(MineNavigationEvent.ShowToast(message))
                            }
                        )
                    }
            } catch (e: Exception) {
                val message = e.message ?: "获取角色列表失败"
                updateState { 
                    it.copy(
                        isCharacterListLoading = false,
                        characterListError = message
                    ) 
                }
                // Thrown exceptions end the same way as failed responses: loading off, the error
                // set and a toast shown.
                sendEffect(MineNavigationEvent.ShowToast(message))
            }
        }
    }

    /**
     * 由作者信息构建访客用户信息
     */
    private fun buildVisitorUserInfo(authorInfo: AuthorInfo, userId: Long): UserInfo {
        // Only the id, nickname and avatar are carried over. gender is always null for profiles
        // built here.
        return UserInfo(
            userId = userId,
            nickname = authorInfo.nickname,
            avatar = authorInfo.avatar,
            gender = null
        )
    }

    /**
     * 加载更多访客角色（上拉加载更多）
     */
    fun loadMoreVisitorCharacters(userId: Long) {
        // Uses the same guards as loadMoreCharacters and reads characterListData, which
        // loadVisitorCharacterList fills. The guard cannot tell whose list is loaded, so this must
        // follow a first-page visitor load for the same userId.
        val currentState = state.value
        val characterListData = currentState.characterListData

        if (currentState.isCharacterListLoading || 
            currentState.isLoadingMore ||
            !currentState.canLoadMore ||
            characterListData == null ||
            characterListData.characterList.isNullOrEmpty()) {
            return
        }
        if ((characterListData.characterList?.size ?: 0) >= characterListData.pagination.total) {
            // Example: 18 loaded with total 18 ends paging without a request.
            updateState { it.copy(canLoadMore = false) }
            return
        }
        
        viewModelScope.launch {
            try {
                val nextPage = currentState.currentPage + 1
                // Above 1000 pages, paging is switched off with no request, as in the own-list
                // flow.
                if (nextPage > 1000) {
                    updateState { it.copy(canLoadMore = false) }
                    return@launch
                }

                // Marking isLoadingMore blocks further calls at the guard until one of the
                // branches below clears it.
                updateState {
                    it.copy(
                        isLoadingMore = true,
                        characterListError = null
                    )
                }

                val result = mineRepository.getCharacterPage(
                    userId = userId,
                    pageNum = nextPage,
                    pageSize = 18
                )

                result.collect { response ->
                        response.fold(
                            onSuccess = { apiResponse ->
                                if (apiResponse.isSuccess && apiResponse.data != null) {
                                    val newData = apiResponse.data
                                    
                                    // Unlike the own-list merge, the fallback builds
                                    // MyCharacterListData from the visitor page, because the
                                    // response type differs. visitorCharacterListData and
                                    // authorInfo keep their first-page values and are not merged.
                                    updateState { currentState ->
                                        val mergedData = currentState.characterListData?.let { currentData ->
                                            currentData.copy(
                                                pagination = newData.pagination.copy(
                                                    page = nextPage,
                                                    total = newData.pagination.total
                                                ),
                                                characterList = (currentData.characterList ?: emptyList()) + (newData.characterList ?: emptyList()),
                                                currentPinCount = newData.currentPinCount
                                            )
                                        } ?: MyCharacterListData(
                                            pagination = newData.pagination,
                                            characterList = newData.characterList ?: emptyList(),
                                            creationCenterUrl = "",
                                            maxPinCount = newData.maxPinCount,
                                            currentPinCount = newData.currentPinCount
                                        )

                                        // Same rule as the own list: a full page of 18 and a
                                        // merged length still below the total. Example: 18 new
                                        // items, merged 36, total 36 gives false.
                                        val hasMore = (newData.characterList?.size ?: 0) == 18 && 
                                                   (mergedData.characterList?.size ?: 0) < newData.pagination.total
                                        
                                        currentState.copy(
                                            characterListData = mergedData,
                                            currentPage = nextPage,
                                            canLoadMore = hasMore,
                                            isLoadingMore = false
                                        )
                                    }
                                } else {
                                    // currentPage is not advanced on failure, so the same page is
                                    // requested again next time.
                                    val message = apiResponse.msg ?: "加载更多角色失败"
                                    updateState { it.copy(isLoadingMore = false) }
                                    sendEffect(MineNavigationEvent.ShowToast(message))
                                }
                            },
                            onFailure = { exception ->
                                val message = exception.message ?: "加载更多角色失败"
                                updateState { it.copy(isLoadingMore = false) }
                                sendEffect(MineNavigationEvent.ShowToast(message))
                            }
                        )
                    }
            } catch (e: Exception) {
                val message = e.message ?: "加载更多角色失败"
                updateState { it.copy(isLoadingMore = false) }
                sendEffect(MineNavigationEvent.ShowToast(message))
            }
        }
    }
    
    /**
     * 置顶/取消置顶角色
     */
    fun toggleCharacterPin(characterId: Long, isPinned: Boolean) {
        // Sends the requested pin state. isPinned names the action asked for, true for pin and
        // false for unpin, and also picks the toast text.
        viewModelScope.launch {
            try {
                val request = TogglePinRequest(characterId, isPinned)
                val result = mineRepository.togglePin(request)
                result.collect { response ->
                        response.fold(
                            onSuccess = { apiResponse ->
                                if (apiResponse.isSuccess) {
                                    // On success the first page is reloaded instead of being
                                    // patched locally, so the order and pin counts come from the
                                    // server. This resets paging to page 1 and drops any later
                                    // pages already loaded.
                                    loadCharacterList()
                                    val message = if (isPinned) "置顶成功" else "取消置顶成功"
                                    sendEffect(MineNavigationEvent.ShowToast(message))
                                } else {
                                    // The server message is used when present. Otherwise the elvis
                                    // falls through to text picked by isPinned.
                                    val message = apiResponse.msg ?: if (isPinned) "置顶失败" else "取消置顶失败"
                                    sendEffect(MineNavigationEvent.ShowToast(message))
                                }
                            },
                            onFailure = { exception ->
                                val message = exception.message ?: if (isPinned) "置顶失败" else "取消置顶失败"
                                sendEffect(MineNavigationEvent.ShowToast(message))
                            }
                        )
                    }
                } catch (e: Exception) {
                val message = e.message ?: if (isPinned) "置顶失败" else "取消置顶失败"
                sendEffect(MineNavigationEvent.ShowToast(message))
            }
        }
    }
    
    /**
     * 放弃角色
     */
    fun abandonCharacter(characterId: Long) {
        viewModelScope.launch {
            try {
                val request = AbandonCharacterRequest(characterId)
                // Abandoning also changes nothing locally and relies on the reload below for the
                // updated list.
                mineRepository.abandonCharacter(request)
                    .collect { response ->
                        response.fold(
                            onSuccess = { apiResponse ->
                                if (apiResponse.isSuccess) {
                                    // Reloads the own first page, which resets paging just as a
                                    // pin change does.
                                    loadCharacterList()
                                    sendEffect(MineNavigationEvent.ShowToast("放弃角色成功"))
                                } else {
                                    val message = apiResponse.msg ?: "放弃角色失败"
                                    sendEffect(MineNavigationEvent.ShowToast(message))
                                }
                            },
                            onFailure = { exception ->
                                val message = exception.message ?: "放弃角色失败"
                                sendEffect(MineNavigationEvent.ShowToast(message))
                            }
                        )
                    }
            } catch (e: Exception) {
                val message = e.message ?: "放弃角色失败"
                sendEffect(MineNavigationEvent.ShowToast(message))
            }
        }
    }
    
    /**
     * 获取用户信息
     */
    fun getUserInfo() {
        // Only tracks loading and errors. A successful response clears isLoading without writing
        // profile data, which reaches state through the observer started by startUserInfoObserver.
        viewModelScope.launch {
            try {
                updateState { it.copy(isLoading = true, userInfoError = null) }
                mineRepository.observeMineSettings()
                    .collect { response ->
                        response.fold(
                            onSuccess = { apiResponse ->
                                if (apiResponse.isSuccess && apiResponse.data != null) {
                                    updateState { it.copy(isLoading = false) }
                                } else {
                                    val message = apiResponse.msg ?: "获取用户信息失败"
                                    // A server-reported failure stores the message in
                                    // userInfoError and shows it as a toast.
                                    updateState { it.copy(isLoading = false, userInfoError = message) }
                                    sendEffect(MineNavigationEvent.ShowToast(message))
                                }
                            },
                            onFailure = { exception ->
                                val message = exception.message ?: "获取用户信息失败"
                                updateState { it.copy(isLoading = false, userInfoError = message) }
                                sendEffect(MineNavigationEvent.ShowToast(message))
                            }
                        )
                    }
            } catch (e: Exception) {
                val message = e.message ?: "获取用户信息失败"
                updateState { it.copy(isLoading = false, userInfoError = message) }
                sendEffect(MineNavigationEvent.ShowToast(message))
            }
        }
    }
    
    /**
     * 从配置中心加载邀请开关
     */
    fun loadConfig() {
        viewModelScope.launch {
            try {
                // Reads is_open_invite from the common namespace with false as the default. If the
                // read throws, the invite is also turned off.
                val isOpenInvite = ConfigureCenter.getInstance()
                    .getBool(ConfigNamespace.CommonNamespace.name, "is_open_invite", false)
                updateState { it.copy(isInviteEnabled = isOpenInvite) }
            } catch (e: Exception) {
                updateState { it.copy(isInviteEnabled = false) }
            }
        }
    }
    
    /**
     * 更新分享Dialog状态
     */
    fun updateInviteState(show: Boolean, characterId: Long) {
        // Hiding the dialog resets shareCharacterId to 0, so no id survives a closed dialog.
        // Example: Share(show = false, characterId = 42) stores 0.
        updateState {
            it.copy(
                showShareDialog = show,
                shareCharacterId = if (show) characterId else 0L
            )
        }
    }
    
    /**
     * 用户登出
     */
    fun logout() {
        viewModelScope.launch {
            try {
                // logoutSuccess and logoutError are reset before collecting, so only this call's
                // outcome is shown.
                updateState { it.copy(isLoading = true, logoutError = null, logoutSuccess = false) }
                
                // Every success emitted by observeLoginState marks the logout done and sends
                // NavigateToLogin without inspecting the response. Since collect keeps running,
                // each later success emission repeats both.
                loginRepository.observeLoginState()
                    .collect { result ->
                        result.fold(
                            onSuccess = { response ->
                                updateState { 
                                    it.copy(
                                        isLoading = false,
                                        logoutSuccess = true,
                                        logoutError = null
                                    ) 
                                }
                                sendEffect(MineNavigationEvent.NavigateToLogin)
                            },
                            onFailure = { exception ->
                                val message = exception.message ?: "退出登录失败"
                                updateState { 
                                    it.copy(
                                        isLoading = false,
                                        logoutError = message,
                                        logoutSuccess = false
                                    ) 
                                }
                                sendEffect(MineNavigationEvent.ShowToast(message))
                            }
                        )
                    }
            } catch (e: Exception) {
                val message = e.message ?: "退出登录失败"
                updateState { 
                    it.copy(
                        isLoading = false,
                        logoutError = message,
                        logoutSuccess = false
                    ) 
                }
                // Thrown exceptions leave logoutSuccess false and show the message or the default
                // text as a toast.
                sendEffect(MineNavigationEvent.ShowToast(message))
            }
        }
    }
}
