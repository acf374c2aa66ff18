/*
 * Backs the settings screen: it builds the ordered item list from remote settings plus fixed local
 * entries, and turns item clicks into one-shot effects or coroutine work. The item list and
 * loading flag live in the shared state. Effects such as navigation, toasts and sharing the log
 * zip go out through sendEffect. The youth-mode item's description is written twice: once when
 * loadSettings builds the list, and again on each emission of the observed cache size, which only
 * takes effect once the list is non-empty.
 */
package com.galnevex.dalravex.ui.setting

import android.content.Context
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.login.repository.LoginRepository
import com.galnevex.dalravex.data.model.LocalSettingItem
import com.galnevex.dalravex.data.model.LocalSettingType
import com.galnevex.dalravex.data.model.Setting
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.setting.repository.SettingRepository
import com.galnevex.dalravex.data.setting.usecase.SettingUseCase
import com.galnevex.dalravex.utils.log.LogUploadManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import userdata.UserLocalDataSource

/**
 * SettingViewModel 负责"设置页"的交互编排。
 *
 * 它把本地设置项构建、日志上传、账号删除/注销、远程配置拉取、导航副作用等操作统一收口，
 * View 层只消费 MVI state + effect。
 *
 * 登录失败、文件共享、远程设置加载失败都通过 state + effect 回传，不在 View 里写流程。
 */
@HiltViewModel
class SettingViewModel @Inject constructor(
    private val context: Context,
    private val loginRepository: LoginRepository,
    private val userLocalDataSource: UserLocalDataSource,
    private val settingRepository: SettingRepository,
    private val youthModeUseCase: SettingUseCase,
    private val logUploadManager: LogUploadManager,
    ) : BaseViewModel<SettingState, SettingAction, SettingEffect>(
    initialState = SettingState()
) {
    /**
     * Set on the first loadSettings call and never cleared, so later calls do nothing for the life
     * of this ViewModel, even when the first load failed.
     */
    private var loadRequested = false

    /**
     * 初始化入口。
     */
    init {
        // Runs for the whole ViewModel scope; collectLatest drops a pending update if a newer
        // value arrives first.
        viewModelScope.launch {
            youthModeUseCase.observeCacheSize().collectLatest {
                updateYouthMode(it)
            }
        }
    }

    /**
     * 跳转到「关于」页面。
     */
    fun navigateToAbout() {
        sendEffect(SettingEffect.NavigateToAbout)
    }

    /**
     * 刷新YouthMode所需状态或数据。
     */
    fun updateYouthMode(youthMode: String) {
        // Emissions that arrive before loadSettings has filled the list are dropped here, not
        // buffered.
        val settings = state.value.settings
        if (settings.isEmpty()) {
            return
        }
        // Builds a new list rather than mutating, so the state copy gets a distinct list; e.g.
        // [YOUNG_MODE "1 MB", ABOUT] with "2 MB" gives [YOUNG_MODE "2 MB", ABOUT].
        val mutableSettings = ArrayList<LocalSettingItem>(settings.size)
        for (item in settings) {
            val nextItem = if (item.type == LocalSettingType.YOUNG_MODE) {
                item.copy(description = youthMode)
            } else {
                item
            }
            mutableSettings.add(nextItem)
        }
        updateState {
            it.copy(settings = mutableSettings)
        }
    }

    /**
     * 处理uploadLog相关逻辑。
     */
    fun uploadLog() {
        viewModelScope.launch {
            when (val result = logUploadManager.uploadLogs()) {
                is DalraVexResult.Success -> {
                    // A success result is taken to carry the zip file, which FileProvider maps to
                    // a content URI under the authority packageName + ".provider" so another app
                    // can read it.
                    val file = result.data!!
                    val uri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.provider",
                        file
                    )
                    sendEffect(SettingEffect.ShareLogFile(uri, "application/zip"))
                }

                is DalraVexResult.Failure -> {
                    // Failures show the result's message as a toast; nothing is shared.
                    sendEffect(SettingEffect.ShowToast(result.message))
                }
            }
        }
    }

    /**
     * 构建Setting条目。
     */
    fun buildSettingItems(
        remoteSettings: List<Setting>,
        youthModeCacheSize: String
    ): List<LocalSettingItem> {
        // Order is fixed: youth mode first, then the kept remote items, then upload log, about,
        // delete account, logout; DEBUG is never added here.
        val localItems = ArrayList<LocalSettingItem>()
        localItems.add(
            LocalSettingItem(
                type = LocalSettingType.YOUNG_MODE,
                description = youthModeCacheSize
            )
        )
        val remoteItems = ArrayList<LocalSettingItem>()
        for (setting in remoteSettings) {
            // A remote setting is kept only if both url and text are non-empty; e.g.
            // [{"Help","u"},{"","v"}] keeps one, giving 6 items; an empty list gives 5.
            val item = if (setting.url.isEmpty() || setting.text.isEmpty()) {
                null
            } else {
                LocalSettingItem(
                    type = LocalSettingType.REMOTE,
                    title = setting.text,
                    url = setting.url
                )
            }
            if (item != null) {
                remoteItems.add(item)
            }
        }
        localItems.addAll(remoteItems)
        localItems.add(LocalSettingItem(type = LocalSettingType.UPLOAD_LOG))
        localItems.add(LocalSettingItem(type = LocalSettingType.ABOUT))
        localItems.add(LocalSettingItem(type = LocalSettingType.DELETE_ACCOUNT))
        localItems.add(LocalSettingItem(type = LocalSettingType.LOGOUT))
        return localItems
    }

    /**
     * 处理deleteAccount相关逻辑。
     */
    fun deleteAccount() {
        viewModelScope.launch {
            try {
                // Every emission of the flow yields one effect, navigation on success or a toast
                // on failure.
                loginRepository.observeLoginConfig()
                    .collect { result ->
                        result.fold(
                            onSuccess = {
                                sendEffect(SettingEffect.NavigateToLogin)
                            },
                            onFailure = { error ->
                                sendEffect(SettingEffect.ShowToast(error.message ?: "注销账号失败"))
                            }
                        )
                    }
            } catch (error: Exception) {
                // Exceptions thrown while collecting fall back to the fixed message when they
                // carry none.
                sendEffect(SettingEffect.ShowToast(error.message ?: "注销账号失败"))
            }
        }
    }

    /**
     * 处理页面 Action。
     */
    override fun handleAction(intent: SettingAction) {
        when (intent) {
            is SettingAction.ClickItem -> handleClickItem(intent.item)
            is SettingAction.ConfirmDeleteAccount -> deleteAccount()
        }
    }

    /**
     * REMOTE with a null url jumps with an empty string; DELETE_ACCOUNT only asks for a
     * confirmation dialog, and the actual deletion runs on ConfirmDeleteAccount.
     */
    fun handleClickItem(item: LocalSettingItem) {
        when (item.type) {
            LocalSettingType.YOUNG_MODE -> sendEffect(SettingEffect.NavigateToYouthMode)
            LocalSettingType.REMOTE -> sendEffect(SettingEffect.JumpToWeb(item.url ?: ""))
            LocalSettingType.UPLOAD_LOG -> uploadLog()
            LocalSettingType.ABOUT -> navigateToAbout()
            LocalSettingType.DELETE_ACCOUNT -> sendEffect(SettingEffect.ShowDeleteAccountConfirmDialog)
            LocalSettingType.DEBUG -> sendEffect(SettingEffect.NavigateToDebug)
            LocalSettingType.LOGOUT -> logout()
        }
    }

    fun loadSettings() {
        if (loadRequested) {
            return
        }
        loadRequested = true
        viewModelScope.launch {
            // Loading stays true until one of the fold branches below resets it.
            updateState { it.copy(loading = true) }
            // The returned string becomes the youth-mode item's description in the built list.
            val youthModeCacheSize = youthModeUseCase.clearCache()
            settingRepository.clearCache()
                .fold(
                    onSuccess = { settings ->
                        updateState {
                            it.copy(
                                settings = buildSettingItems(settings, youthModeCacheSize),
                                loading = false
                            )
                        }
                    },
                    onFailure = { error ->
                        updateState {
                            // On failure the list is still built with no remote items, so the
                            // local entries always appear.
                            it.copy(
                                settings = buildSettingItems(emptyList(), youthModeCacheSize),
                                loading = false
                            )
                        }
                        error.message?.let {
                            sendEffect(SettingEffect.ShowToast(it))
                        }
                    }
                )
        }
    }

    fun logout() {
        viewModelScope.launch {
            try {
                // On success the local login state is cleared before navigating to login, so the
                // login screen sees the user as signed out.
                loginRepository.observeLoginState()
                    .collect { result ->
                        result.fold(
                            onSuccess = {
                                userLocalDataSource.clearLoginState()
                                sendEffect(SettingEffect.NavigateToLogin)
                            },
                            onFailure = { error ->
                                sendEffect(SettingEffect.ShowToast(error.message ?: "退出登录失败"))
                            }
                        )
                    }
            } catch (error: Exception) {
                sendEffect(SettingEffect.ShowToast(error.message ?: "退出登录失败"))
            }
        }
    }

}
