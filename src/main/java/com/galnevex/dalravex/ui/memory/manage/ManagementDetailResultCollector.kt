/*
 * Receives the results of the management-detail request and applies them to the view model. A
 * success copies the detail into MemoryState, and a failure shows its message as a toast.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.data.model.MemoryManagementDetail
import com.galnevex.dalravex.data.model.DalraVexResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import memory.ui.UiEffect

/**
 * 管理页详情结果收集器。
 */
internal class ManagementDetailResultCollector(private val model: MemoryManageViewModel) :
    FlowCollector<DalraVexResult<MemoryManagementDetail>> {
    override suspend fun emit(value: DalraVexResult<MemoryManagementDetail>) {
        handleResult(value)
    }

    /** 处理单条结果。 */
    fun handleResult(result: DalraVexResult<MemoryManagementDetail>) {
        when (result) {
            is DalraVexResult.Success -> {
                val detail = result.data
                // 在 viewModelScope 中更新 state
                model.viewModelScope.launch {
                    // handleResult does not suspend, so the state update is launched in
                    // viewModelScope; emit may return before the state changes.
                    model.callUpdateState { c -> c.applyManagementDetail(detail) }
                }
            }
            is DalraVexResult.Failure -> {
                // Unlike the delete collector, failures here only show a toast and write no log
                // line.
                val errorMessage = result.message
                // 走 callEmitEffect 以触发 Toast
                model.callEmitEffect(UiEffect.ShowToast(errorMessage))
            }
        }
    }
}
