/*
 * Collects the result of marking or unmarking one memory as important and reflects it in
 * MemoryManageViewModel. A success whose data is true sets the captured memory's isImportant to
 * isMark in a launched coroutine. A success with false, or a Failure, is logged and shown as a
 * toast. str labels these messages by whether the call marked or unmarked.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import memory.ui.UiEffect

class MarkMemoryCollector(private val isMark: Boolean, private val viewModel: MemoryManageViewModel,
                          private val memory: Memory): FlowCollector<DalraVexResult<*>> {

    override suspend fun emit(value: DalraVexResult<*>) {
        handleMarkResult(value)
    }
    private fun handleMarkResult(result: DalraVexResult<*>) {
        val str = if (isMark) "标记重要记忆" else "取消重要记忆"
        when (result) {
            is DalraVexResult.Success<*> -> {
                // The success payload must be a Boolean, and false means the call returned but the
                // change did not take effect.
                val data = result.data as Boolean
                if (data) {
                    viewModel.viewModelScope.launch {
                        // copy keeps every other field of the memory captured at construction and
                        // changes only isImportant.
                        viewModel.callUpdateMemory(memory.copy(isImportant = isMark))
                    }

                    //仅标记重要记忆时才显示结果
                    if (isMark) viewModel.callEmitEffect(UiEffect.ShowToast("设置成功"))
                }else{
                    val tips = "${str}失败: ${result.message}"
                    LogModule.MemoryModule.log(tips)
                    // Unlike the Failure branch, this toast shows the full composed text rather
                    // than only the message.
                    viewModel.callEmitEffect(UiEffect.ShowToast(tips))
                }
            }

            is DalraVexResult.Failure -> {
                val tips = "${str}失败(${result.code}): ${result.message}"
                LogModule.MemoryModule.log(tips)
                viewModel.callEmitEffect(UiEffect.ShowToast(result.message))
            }
        }
    }
}
