package com.galnevex.dalravex.ui.debug

import android.content.Context
import android.os.Process
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.login.repository.LoginRepository
import com.galnevex.dalravex.ui.components.NavigationItem
import com.galnevex.dalravex.utils.showToast
import contract.DebugEffect
import contract.DebugIntent
import contract.DebugUiState
import app.crash.CrashHandler
import dagger.hilt.android.lifecycle.HiltViewModel
import deeplink.gotoLoginAfterLogout
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import localdata.UserLocalDataSource

@HiltViewModel
class DebugViewModel @Inject constructor(
    private val context: Context,
    private val debugManager: DebugManager,
    private val userLocalDataSource: UserLocalDataSource,
    private val loginRepository: LoginRepository,
    private val crashHandler: CrashHandler
) : BaseViewModel<DebugUiState, DebugIntent, DebugEffect>(DebugUiState()) {

    /**
     * Every toggle, on or off, also runs logout, so changing the environment always ends the
     * current session.
     */
    private val testEnvSwitch: (Boolean) -> Unit = { isChecked ->
        debugManager.setDebugEnvironment(isChecked)
        logout()
    }

    private val manualCrash: () -> Unit = {
        triggerCrash()
    }

    private val openVideoPlayerSample: () -> Unit = {
        sendEffect(DebugEffect.OpenVideoSample)
    }

    private val forceLocalStreamSwitch: (Boolean) -> Unit = { isChecked ->
        debugManager.setForceUseLocalStreamingConfig(isChecked)
    }

    private val globalDebugPanelSwitch: (Boolean) -> Unit = { isChecked ->
        debugManager.setShowGlobalDebugPanel(isChecked)
    }

    private val chatStreamSwitch: (Boolean) -> Unit = { isChecked ->
        debugManager.setUseStreamingTransition(isChecked)
    }

    init {
        viewModelScope.launch {
            // The emitted value is ignored. buildItems reads all four settings from debugManager
            // again, so a change to any one of them rebuilds the whole list.
            debugManager.getDebugEnvironmentFlow().collectLatest {
                buildItems()
            }
        }
        viewModelScope.launch {
            debugManager.getForceUseLocalStreamingConfigFlow().collectLatest {
                buildItems()
            }
        }
        viewModelScope.launch {
            debugManager.getUseStreamingTransitionFlow().collectLatest {
                buildItems()
            }
        }
        viewModelScope.launch {
            debugManager.getShowGlobalDebugPanelFlow().collectLatest {
                buildItems()
            }
        }
    }

    override fun handleIntent(intent: DebugIntent) {
        when (intent) {
            is DebugIntent.BuildItems -> buildItems()
        }
    }

    fun buildItems() {
        val itemHeight = 56.dp
        val items = listOf(
            // Switch item: whether to use test environment
            NavigationItem.NavigationSwitchItem(
                title = "使用测试环境",
                fontSize = 16.sp,
                checked = debugManager.isDebugEnvironment(),
                height = itemHeight,
                onCheckedChange = testEnvSwitch
            ),
            // Simulate a manual crash
            NavigationItem.NavigationTextItem(
                title = "手动触发崩溃",
                fontSize = 16.sp,
                height = itemHeight,
                onClick = manualCrash
            ),
            NavigationItem.NavigationTextItem(
                title = "视频播放器示例",
                fontSize = 16.sp,
                height = itemHeight,
                onClick = openVideoPlayerSample
            ),
            NavigationItem.NavigationSwitchItem(
                title = "强制使用本地流式传输配置",
                fontSize = 16.sp,
                checked = debugManager.isForceUseLocalStreamingConfig(),
                height = itemHeight,
                onCheckedChange = forceLocalStreamSwitch
            ),
            NavigationItem.NavigationSwitchItem(
                title = "聊天使用流式传输",
                fontSize = 16.sp,
                subtitle = "仅「强制使用本地流式传输配置」打开时生效",
                checked = debugManager.isUseStreamingTransition(),
                onCheckedChange = chatStreamSwitch
            ),
            NavigationItem.NavigationSwitchItem(
                title = "开启全局 Debug 面板",
                fontSize = 16.sp,
                checked = debugManager.isShowGlobalDebugPanel(),
                height = itemHeight,
                onCheckedChange = globalDebugPanelSwitch
            )
        )
        // The list is replaced as a whole, so every item shows the settings as they stood when
        // buildItems ran.
        setState { it.copy(items = items) }
    }

    private fun logout() {
        viewModelScope.launch {
            try {
                val loginStateFlow = loginRepository.observeLoginState()
                // This collects every emission until the flow completes or viewModelScope is
                // cancelled. Each success repeats the clearing of user data and the navigation to
                // login.
                loginStateFlow.collect { result ->
                    result
                        .onFailure { exception -> handleLogoutError(exception) }
                        .onSuccess {
                            userLocalDataSource.clearUserData()
                            gotoLoginAfterLogout(context)
                        }
                }
            } catch (e: Exception) {
                // Exceptions from the flow or from the success branch take the same path as a
                // failure result.
                handleLogoutError(e)
            }
        }
    }


    /**
     * Just for debug
     */
    private fun triggerCrash() {
        crashHandler.reset()
    }

    /**
     * Even on failure, user data is cleared and login is opened, so the user still ends up logged
     * out.
     */
    private fun handleLogoutError(throwable: Throwable) {
        viewModelScope.launch {
            context.showToast(throwable.message ?: "退出登录失败")
            userLocalDataSource.clearUserData()
            // Clearing data and starting navigation come before the process is killed. Any step
            // placed after the kill would not run.
            gotoLoginAfterLogout(context)
            // Force the process to exit
            Process.killProcess(Process.myPid())
        }
    }

}
