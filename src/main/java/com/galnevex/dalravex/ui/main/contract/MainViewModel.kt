/*
 * Exposes MainState for the main screen and ties it to the debug manager's panel flow. A collector
 * started in init runs for the life of viewModelScope and writes the state on each emission.
 * Intents arrive through handleAction and are passed to handleIntent, which has no branches.
 */
package com.galnevex.dalravex.ui.main.contract

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.debug.DebugManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    private val debugManager: DebugManager
) : BaseViewModel<MainState, UiIntent, UiEffect>(MainState()) {

    init {
        viewModelScope.launch {
            // Every emission hides the global debug panel, whatever the emitted value.
            debugManager.getShowGlobalDebugPanelFlow().collectLatest { _ ->
                updateState { it.copy(showGlobalDebugPanel = false) }
            }
        }
    }

    override fun handleAction(action: UiIntent) {
        // The cast throws ClassCastException for any intent that is not a MainContractEventBase.
        handleIntent(action as MainContractEventBase)
    }

    fun handleIntent(intent: MainContractEventBase) {
        when (intent) {
        }
    }
}
