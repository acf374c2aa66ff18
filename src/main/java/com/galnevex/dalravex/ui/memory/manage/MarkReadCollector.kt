package com.galnevex.dalravex.ui.memory.manage

import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector

/**
 * Records that memories were read; failures are logged only and never shown to the user.
 */
class MarkReadCollector(private val viewModel: MemoryManageViewModel): FlowCollector<DalraVexResult> {

    override suspend fun emit(value: DalraVexResult) {
        handleMarkReadResult(value)
    }

    private suspend fun handleMarkReadResult(result: DalraVexResult) {
        when (result) {
            is DalraVexResult.Success<*> -> {
                val data = result.data as Boolean
                if (data) {
                    // Only a true result clears the stored unread count.
                    viewModel.dataStoreManager.putValue("memory_unread_count", 0)
                }else{
                    LogModule.MemoryModule.log("标记记忆已读失败: ${result.message}")
                }
            }

            is DalraVexResult.Failure -> {
                val tips = "标记记忆已读失败(${result.code}): ${result.message}"
                LogModule.MemoryModule.log(tips)
            }
        }
    }
}
