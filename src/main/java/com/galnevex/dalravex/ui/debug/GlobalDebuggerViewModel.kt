/*
 * Backs a global debug panel. At construction it builds a one-time snapshot of build, device and
 * user info into debuggerMessages. It then keeps listening to the app-wide event flow, appending
 * matching DebugInfoItem payloads to logMessages. Intents only toggle showPanel. Every state
 * change goes through updateState from BaseViewModel.
 */
package com.galnevex.dalravex.ui.debug

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.event.AppEvent
import com.galnevex.dalravex.architecture.event.GlobalEventService
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.utils.XuidManager
import dagger.hilt.android.lifecycle.HiltViewModel
import com.galnevex.dalravex.architecture.UiEffect
import javax.inject.Inject
import kotlinx.coroutines.launch
import userdata.UserLocalDataSource

@HiltViewModel
class GlobalDebuggerViewModel @Inject constructor(
    private val context: Context,
    private val userLocalDataSource: UserLocalDataSource,
    private val debugManager: DebugManager,
    private val xUidManager: XuidManager
) : BaseViewModel<GlobalDebuggerState, GlobalDebuggerIntent, UiEffect>(GlobalDebuggerState()) {

    init {
        buildBasicInfo()
        buildLogInfo()
    }

    private fun buildBasicInfo() {
        val basicInfo = arrayListOf<DebugInfoItem>()
        basicInfo.add(DebugInfoItem.Header("------ 构建信息 ------"))
        basicInfo.add(DebugInfoItem.Item("版本信息: 1.2.2 (release)"))
        basicInfo.add(DebugInfoItem.Item("是否可调试: false"))
        basicInfo.add(DebugInfoItem.Item("最新提交: c4fabb2 (HEAD)", true, "c4fabb2"))

        basicInfo.add(DebugInfoItem.Header("------ 设备信息 ------"))
        // The environment label is chosen once, from DebugManager's check at construction, so
        // switching environments later does not refresh it.
        val netCtrl = if (debugManager.isDebugEnvironment()) "测试环境" else "正式环境"
        basicInfo.add(DebugInfoItem.Item("网络环境: $netCtrl"))
        // getXuid2 is called twice and may return null; in that case the display text shows "null"
        // while the separate value falls back to the unknown-ID label.
        basicInfo.add(DebugInfoItem.Item("设备ID: ${xUidManager.getXuid2()}", true, xUidManager.getXuid2() ?: "未知ID"))

        basicInfo.add(DebugInfoItem.Header("------ 用户信息 ------"))
        // This reads the flow's current value only once, so a later change of user is not
        // reflected in the panel.
        basicInfo.add(DebugInfoItem.Item("用户ID: ${userLocalDataSource.userIdFlow.value}", true, userLocalDataSource.userIdFlow.value.toString()))

        // This replaces debuggerMessages wholesale rather than appending to it.
        viewModelScope.launch {
            updateState { oldState ->
                oldState.copy(debuggerMessages = basicInfo)
            }
        }
    }

    private fun buildLogInfo() {
        viewModelScope.launch {
            // Collection stays suspended for the ViewModel's lifetime and stops only when
            // viewModelScope is cancelled.
            GlobalEventService.eventFlow.collect { event ->
                if (event is AppEvent.CustomEvent && event.type == "GlobalDebuggerPrintInfo") {
                    val data = event.data
                    // Non-DebugInfoItem payloads are ignored. Each match appends one entry, so two
                    // events give two log rows in arrival order.
                    if (data is DebugInfoItem) {
                        viewModelScope.launch {
                            updateState { oldState ->
                                oldState.copy(logMessages = oldState.logMessages + data)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The only intent, SetFlag, copies its flag into showPanel.
     */
    override fun handleAction(intent: GlobalDebuggerIntent) {
        viewModelScope.launch {
            when (intent) {
                is GlobalDebuggerIntent.SetFlag -> {
                    updateState { oldState ->
                        oldState.copy(showPanel = intent.flag)
                    }
                }
            }
        }
    }
}
