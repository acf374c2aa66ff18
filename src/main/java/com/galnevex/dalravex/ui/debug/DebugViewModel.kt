/*
 * Builds the rows of the debug settings screen and keeps them in UI state, reading each row's
 * current value from DebugManager. Each row carries a lambda stored in a field. Toggling a switch
 * writes the new value back through DebugManager, and its flows, collected in init, trigger a full
 * rebuild so the rows show the change. Switching the environment also starts a logout. The logout
 * clears stored login state and opens login, and on failure it also shows a toast and kills the
 * process.
 */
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
import app.crash.CrashHandler
import dagger.hilt.android.lifecycle.HiltViewModel
import app.deeplink.gotoLoginAfterLogout
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import userdata.UserLocalDataSource

@HiltViewModel
class DebugViewModel @Inject constructor(
    private val context: Context,
    private val debugManager: DebugManager,
    private val userLocalDataSource: UserLocalDataSource,
    private val loginRepository: LoginRepository,
    private val crashHandler: CrashHandler
) : BaseViewModel<DebugUiState, DebugIntent, DebugEffect>(DebugUiState()) {

    /**
     * Held as fields, so every rebuilt list carries the same function instances rather than new
     * lambdas per build. Changing the environment is followed by logout, so the old session is
     * cleared and the user is sent back to login.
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
        debugManager.setIsForceUseLocalStreamingConfig(isChecked)
    }

    private val globalDebugPanelSwitch: (Boolean) -> Unit = { isChecked ->
        debugManager.setIsShowGlobalDebugPanel(isChecked)
    }

    private val chatStreamSwitch: (Boolean) -> Unit = { isChecked ->
        debugManager.setIsUseStreamingTransition(isChecked)
    }

    init {
        // Each of the four flows rebuilds the whole list on any emission. A change to one setting
        // therefore re-reads all four values, not just the one that changed.
        viewModelScope.launch {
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

    /**
     * Load gives the screen an explicit way to rebuild, doing the same work as a flow emission.
     */
    override fun handleAction(intent: DebugIntent) {
        when (intent) {
            is DebugIntent.Load -> buildItems()
        }
    }

    /**
     * Checked states are read once while building, so the list is a snapshot until the next
     * rebuild. Every row uses the 56.dp height except the chat streaming switch, which passes no
     * fixHeight.
     */
    fun buildItems() {
        val itemHeight = 56.dp
        val items = listOf(
            // Switch item: whether to use test environment
            NavigationItem.NavigationSwitchItem(
                title = "使用测试环境",
                titleSize = 16.sp,
                checked = debugManager.isDebugEnvironment(),
                fixHeight = itemHeight,
                onCheckedChange = testEnvSwitch
            ),
            // Simulate a manual crash
            NavigationItem.NavigationTextItem(
                title = "手动触发崩溃",
                titleSize = 16.sp,
                fixHeight = itemHeight,
                onClick = manualCrash
            ),
            NavigationItem.NavigationTextItem(
                title = "视频播放器示例",
                titleSize = 16.sp,
                fixHeight = itemHeight,
                onClick = openVideoPlayerSample
            ),
            NavigationItem.NavigationSwitchItem(
                title = "强制使用本地流式传输配置",
                titleSize = 16.sp,
                checked = debugManager.isForceUseLocalStreamingConfig(),
                fixHeight = itemHeight,
                onCheckedChange = forceLocalStreamSwitch
            ),
            NavigationItem.NavigationSwitchItem(
                title = "聊天使用流式传输",
                titleSize = 16.sp,
                subTitle = "仅「强制使用本地流式传输配置」打开时生效",
                checked = debugManager.isUseStreamingTransition(),
                onCheckedChange = chatStreamSwitch
            ),
            NavigationItem.NavigationSwitchItem(
                title = "开启全局 Debug 面板",
                titleSize = 16.sp,
                checked = debugManager.isShowGlobalDebugPanel(),
                fixHeight = itemHeight,
                onCheckedChange = globalDebugPanelSwitch
            )
        )
        // copy replaces only the items and keeps any other state fields as they were.
        updateState { it.copy(items = items) }
    }

    private fun logout() {
        viewModelScope.launch {
            try {
                val loginStateFlow = loginRepository.observeLoginState()
                // collect keeps running for each login-state emission. Every success clears login
                // state and navigates again, and every failure goes to handleLogoutError. An
                // exception thrown by the flow itself lands in the catch below instead.
                loginStateFlow.collect { result ->
                    result
                        .onFailure { exception -> handleLogoutError(exception) }
                        .onSuccess {
                            userLocalDataSource.clearLoginState()
                            gotoLoginAfterLogout(context)
                        }
                }
            } catch (e: Exception) {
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

    private fun handleLogoutError(throwable: Throwable) {
        // Runs in viewModelScope, in order. The message falls back to the fixed text when the
        // throwable has none. Login state is cleared and navigation started before killProcess
        // ends the process, which is the last step.
        viewModelScope.launch {
            context.showToast(throwable.message ?: "退出登录失败")
            userLocalDataSource.clearLoginState()
            gotoLoginAfterLogout(context)
            // Force the process to exit
            Process.killProcess(Process.myPid())
        }
    }

}
