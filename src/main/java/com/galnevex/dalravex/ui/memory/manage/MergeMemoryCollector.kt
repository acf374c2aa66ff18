/*
 * Collects the result of merging a MemoryGroup and mirrors it in MemoryManageViewModel. A success
 * whose data is true sets status 3 on each view-model memory whose id belongs to the group. The
 * same launched coroutine then marks the matching entry in memoryGroupList as selected. A false
 * success or a Failure only logs and shows a toast. Groups are matched by time, so every listed
 * group sharing the merged group's time becomes selected.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.data.model.MemoryGroup
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import memory.ui.UiEffect

class MergeMemoryCollector(private val viewModel: MemoryManageViewModel,
                                   private val group: MemoryGroup): FlowCollector<DalraVexResult<*>> {

    override suspend fun emit(value: DalraVexResult<*>) {
        handleMergeResult(value)
    }

    private fun handleMergeResult(result: DalraVexResult<*>) {
        when (result) {
            is DalraVexResult.Success<*> -> {
                val data = result.data as Boolean
                if (data) {
                    viewModel.viewModelScope.launch {
                        // Matching is by id, so if the group holds ids 5 and 7, only memories with
                        // those ids change, whatever their other fields.
                        val ids = group.memories.map { it.id }
                        viewModel.memories.replaceAll {
                            if (ids.contains(it.id)) it.copy(status = 3) else it
                        }

                        viewModel.callUpdateState {
                            // toMutableList builds a new list, so the old state's list stays
                            // untouched and the new state gets a fresh instance.
                            val newList = it.memoryGroupList.toMutableList().apply {
                                replaceAll {
                                    // Here the inner it is each group entry and shadows the
                                    // state's it.
                                    if (it.time == group.time) {
                                        it.copy(isSelected = true)
                                    } else it
                                }
                            }

                            it.copy(memoryGroupList = newList)
                        }
                    }
                } else {
                    val tips = "合并记忆失败: ${result.message}"
                    LogModule.MemoryModule.log(tips)
                    // The log and the toast use different prefixes, and both include the server
                    // message.
                    viewModel.callEmitEffect(UiEffect.ShowToast("合并失败: ${result.message}"))
                }
            }

            is DalraVexResult.Failure -> {
                val tips = "合并记忆失败(${result.code}): ${result.message}"
                LogModule.MemoryModule.log(tips)
                viewModel.callEmitEffect(UiEffect.ShowToast(result.message))
            }
        }
    }
}
