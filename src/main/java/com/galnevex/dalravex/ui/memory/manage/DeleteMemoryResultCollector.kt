/*
 * Collects the results of one delete request for a single memory and passes them back to the view
 * model. A successful result whose data is true removes the memory locally through
 * callDeleteMemoryUpdate. A successful false result or a failure is logged under the memory module
 * tag and shown as a toast with the result's message.
 */
package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector
import memory.ui.UiEffect

/**
 * 删除记忆请求的结果收集器。
 */
internal class DeleteMemoryResultCollector(
    private val model: MemoryManageViewModel,
    private val memory: Memory,
) : FlowCollector<DalraVexResult<Boolean>> {

    /**
     * Each emitted value is handled at once, so every result of the flow reaches handleResult in
     * order.
     */
    override suspend fun emit(value: DalraVexResult<Boolean>) {
        handleResult(value)
    }

    /** 处理单条结果。 */
    fun handleResult(result: DalraVexResult<Boolean>) {
        when (result) {
            is DalraVexResult.Success -> {
                val isSuccess = result.data
                val message = result.message
                if (isSuccess) {
                    // 删除成功：更新本地状态
                    model.callDeleteMemoryUpdate(memory)
                } else {
                    // 删除失败：记录日志并提示
                    LogModule.log(LogModule.Tag.MemoryModule, "$message")
                    model.callEmitEffect(UiEffect.ShowToast("$message"))
                }
            }
            is DalraVexResult.Failure -> {
                val errorCode = result.code
                val errorMessage = result.message
                LogModule.log(
                    LogModule.Tag.MemoryModule,
                    "$errorCode$errorMessage"
                )
                model.callEmitEffect(UiEffect.ShowToast(errorMessage))
            }
        }
    }
}
