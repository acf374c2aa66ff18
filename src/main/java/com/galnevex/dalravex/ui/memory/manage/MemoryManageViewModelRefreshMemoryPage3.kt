/*
 * Collects page-refresh results for one session and routes them into the view model. A success
 * launches applyRefreshedDetail in viewModelScope. A failure launches markLoadFailed, logs the
 * code and message, and emits a toast carrying the message.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.data.model.MemoryListDetail
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import memory.ui.UiEffect

class MemoryManageViewModelRefreshMemoryPage3(
    private val model: MemoryManageViewModel,
    private val sessionId: String
) : FlowCollector<DalraVexResult<MemoryListDetail>> {
    override suspend fun emit(value: DalraVexResult<MemoryListDetail>) {
        handleResult(value)
    }

    private suspend fun handleResult(result: DalraVexResult<MemoryListDetail>) {
        when (result) {
            is DalraVexResult.Success -> {
                val detail = result.data
                result.message
                // The page is applied in a coroutine launched on viewModelScope, so emit returns
                // without waiting for the state update.
                model.viewModelScope.launch {
                    applyRefreshedDetail(detail, model, sessionId)
                }
            }

            is DalraVexResult.Failure -> {
                val code = result.code
                val errorMessage = result.message
                model.viewModelScope.launch {
                    markLoadFailed(model)
                }
                LogModule.MemoryModule.debug(
                    "刷新(${sessionId})分页失败($code): $errorMessage"
                )
                // The toast is emitted directly from emit, outside the launched coroutine, so it
                // can be sent before the error state is written.
                model.callEmitEffect(
                    UiEffect.ShowToast(errorMessage)
                )
            }
        }
    }
}
