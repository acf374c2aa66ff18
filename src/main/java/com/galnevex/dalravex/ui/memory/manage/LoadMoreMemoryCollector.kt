/*
 * Collects the result of a load-more paging request for a given query and folds it into
 * MemoryManageViewModel. On success it updates the has-more flag and passes the page's memories to
 * callSetMemories. On failure it clears loading, raises the load-more error flag, logs and shows a
 * toast. State changes run in coroutines launched on viewModelScope, so they may finish after emit
 * returns, while the failure log and toast happen at once.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.data.model.MemoryListDetail
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import memory.ui.UiEffect

class LoadMoreMemoryCollector(private val viewModel: MemoryManageViewModel, private val query: String): FlowCollector<DalraVexResult<*>> {

    override suspend fun emit(value: DalraVexResult<*>) {
        handleResult(value)
    }

    private fun handleResult(result: DalraVexResult<*>) {
        when (result) {
            is DalraVexResult.Success<*> -> {
                // The cast throws ClassCastException if a success carries anything other than a
                // MemoryListDetail.
                val data = result.data as MemoryListDetail
                viewModel.viewModelScope.launch {
                    // hasMoreMemories is an integer flag: any nonzero value, such as 1, keeps
                    // paging open, and 0 ends it.
                    viewModel.callUpdateState {
                        it.copy(
                            hasMoreMemories = data.hasMoreMemories != 0,
                            isLoading = false
                        )
                    }
                    // Runs after the state update in the same coroutine, so the flags change
                    // before the memories are set.
                    viewModel.callSetMemories(data.memories)
                }
            }

            is DalraVexResult.Failure -> {
                viewModel.viewModelScope.launch {
                    viewModel.callUpdateState {
                        it.copy(
                            isLoading = false,
                            isLoadMoreError = true
                        )
                    }
                }

                // The query goes into the log so it shows which load failed, while the toast
                // carries only the server message.
                val tips = "加载(${query})更多分页失败(${result.code}): ${result.message}"
                LogModule.MemoryModule.log(tips)
                viewModel.callEmitEffect(UiEffect.ShowToast(result.message))
            }
        }
    }
}
