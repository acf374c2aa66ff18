/*
 * Drives a memory detail screen: intents arrive through handleAction or handleIntent, which launch
 * coroutines that collect repository flows and fold each result into UI state with updateState or
 * emit one-shot effects with sendEffect. A load fills in the memory, date and related memories.
 * Marking and deleting read the memory currently held in state, so they do nothing until a load or
 * a modify event has stored one. Successful marks and deletes are broadcast through
 * MemoryEventCenter, and a subscriber set up in init replaces the shown memory when a modify event
 * arrives. Deletion takes two steps: a request opens the confirm dialog, and the answer closes it
 * and deletes only if the user confirmed.
 */
package com.galnevex.dalravex.ui.memory.detail

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.memory.repository.MemoryRepository
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.ui.memory.util.MemoryEventCenter
import com.galnevex.dalravex.utils.DateFormatUtils
import com.galnevex.dalravex.utils.log.LogModule
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * MemoryDetailViewModel - 记忆详情ViewModel
 * 
 * 使用MVI架构，继承BaseViewModel
 * 负责管理记忆详情的业务逻辑和状态
 */
@HiltViewModel
class MemoryDetailViewModel @Inject constructor(
    private val repository: MemoryRepository
) : BaseViewModel<MemoryDetailUiState, MemoryDetailIntent, MemoryDetailEffect>(
    initialState = MemoryDetailUiState()
) {
    /**
     * 分发意图到处理方法
     */
    override fun handleAction(action: MemoryDetailIntent) {
        // Routes BaseViewModel actions to handleIntent, so both entry points behave the same way.
        handleIntent(action)
    }

    /**
     * 处理用户意图
     * 这是MVI的核心方法
     */
    fun handleIntent(intent: MemoryDetailIntent) {
        // Each intent runs in its own coroutine in viewModelScope, so the caller is never blocked
        // and the work is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            when (intent) {
                is MemoryDetailIntent.LoadDetail -> {
                    // Calls fetchMemoryDetail directly, so this path neither checks nor sets the
                    // isLoading flag that loadData uses.
                    fetchMemoryDetail(intent.sessionId, intent.memoryId)
                }
                is MemoryDetailIntent.DeleteRequest -> {
                    // Passing true only opens the delete dialog; nothing is deleted at this step.
                    deleteMemory(intent.sessionId, true)
                }
                is MemoryDetailIntent.DeleteConfirm -> {
                    // The dialog closes for either answer, and only confirmed = true goes on to
                    // delete.
                    updateState { copy(showDeleteDialog = false) }
                    if (intent.confirmed) {
                        deleteMemory(intent.sessionId, false)
                    }
                }
                is MemoryDetailIntent.MarkImportant -> {
                    markMemory(intent.sessionId)
                }
            }
        }
    }

    init {
        // Collection lasts as long as the ViewModel; onModify replaces only the memory field and
        // leaves the date and related memories as they were.
        viewModelScope.launch {
            MemoryEventCenter.receiveEvent(
                onModify = { memory ->
                    updateState { copy(memory = memory) }
                }
            )
        }
    }

    /**
     * 加载记忆详情
     */
    suspend fun fetchMemoryDetail(sessionId: String, id: Long) {
        // Every emission of the flow is handled, so a flow that emits more than once updates the
        // state each time.
        repository.pinMemory(sessionId, id).collect { result ->
            when (result) {
                is DalraVexResult.Success -> {
                    // A Success whose data is null throws here.
                    val memoryDetail = result.data!!
                    viewModelScope.launch {
                        // Formats memoryTime with the pattern yyyy-MM-dd.
                        val dateText = DateFormatUtils.format(memoryDetail.memory.memoryTime,"yyyy-MM-dd")
                        // Clears both loading flags and isError in one update, so the screen
                        // leaves its loading and error modes together.
                        updateState {
                            copy(
                                isLoading = false,
                                isRefreshing = false,
                                isError = false,
                                date = dateText + "",
                                memory = memoryDetail.memory,
                                relatedMemories = memoryDetail.relatedMemories
                            )
                        }
                    }
                }

                is DalraVexResult.Failure -> {
                    LogModule.Memory.info("请求记忆详情出错(${result.code}): ${result.msg}")
                    // The effect is sent before the flags change, and isError stays true until a
                    // later successful load clears it.
                    viewModelScope.launch {
                        sendEffect(MemoryDetailEffect.ShowMessage(result.msg))
                        updateState { copy(isLoading = false, isRefreshing = false, isError = true) }
                    }
                }
            }
        }
    }

    /**
     * 加载数据的公共方法
     */
    fun loadData(sessionId: String, memoryId: Long) {
        // 防止重复加载
        if (state.value.isLoading) return
        
        // isLoading is set before launching, so a second call made before the result arrives
        // returns at the guard.
        updateState { copy(isLoading = true, isRefreshing = true) }
        viewModelScope.launch {
            fetchMemoryDetail(sessionId, memoryId)
        }
    }

    /**
     * 切换记忆的重要标记
     */
    fun markMemory(sessionId: String) {
        viewModelScope.launch {
            // With no memory in state there is nothing to toggle, and the coroutine ends silently.
            val currentMemory = state.value.memory ?: return@launch
            val isImportant = currentMemory.isImportant
            val newImportantState = !isImportant
            // Example: if isImportant is false, newImportantState becomes true and the action text
            // is 标记重要记忆.
            val actionText = if (!isImportant) "标记重要记忆" else "取消重要记忆"
            
            repository.updateMemory(sessionId, currentMemory.id, pin = newImportantState).collect { result ->
                when (result) {
                    is DalraVexResult.Success -> {
                        // Only data that is exactly true counts as success; false or null goes to
                        // the message branch.
                        val success = result.data == true
                        val message = result.msg
                        viewModelScope.launch {
                            if (success) {
                                // The state takes a local copy with the flag flipped instead of
                                // reloading, and the same copy is posted so other listeners see
                                // the new flag.
                                val updatedMemory = currentMemory.copy(isImportant = newImportantState)
                                MemoryEventCenter.postEvent(MemoryEventCenter.MemoryEvent.Important, updatedMemory)
                                updateState { copy(memory = updatedMemory) }
                                if (newImportantState) {
                                    sendEffect(MemoryDetailEffect.ShowMessage(""))
                                }
                            } else {
                                LogModule.Memory.info("$actionText$message")
                                sendEffect(MemoryDetailEffect.ShowMessage("$actionText$message"))
                            }
                        }
                    }
                    is DalraVexResult.Failure -> {
                        // A Failure leaves the stored memory and its flag unchanged and only
                        // reports the error.
                        LogModule.Memory.info("$actionText${result.code}): ${result.msg}")
                        sendEffect(MemoryDetailEffect.ShowMessage(result.msg))
                    }
                }
            }
        }
        
    }

    /**
     * 删除记忆
     * onlyUpdateState 为 true 时只显示删除确认对话框
     */
    fun deleteMemory(sessionId: String, onlyUpdateState:Boolean) {
        viewModelScope.launch {
            // Both opening the dialog and deleting need a memory already loaded into state.
            val currentMemory = state.value.memory ?: return@launch
            if(onlyUpdateState){
                updateState { copy(showDeleteDialog = true) }
                return@launch
            }
            repository.deleteMemory(sessionId, currentMemory.id).collect { result ->
                when (result) {
                    is DalraVexResult.Success->{
                        // Only data == true counts as a deletion; on success the screen gets
                        // DeleteSucceeded and the state is not changed here.
                        if (result.data == true) {
                            MemoryEventCenter.postEvent(MemoryEventCenter.MemoryEvent.Delete, currentMemory)
                            sendEffect(MemoryDetailEffect.DeleteSucceeded)
                        } else {
                            LogModule.Memory.info("${result.msg}")
                            sendEffect(MemoryDetailEffect.ShowMessage("${result.msg}"))
                        }
                    }
                    is DalraVexResult.Failure -> {
                        LogModule.Memory.info("${result.code}${result.msg}")
                        sendEffect(MemoryDetailEffect.ShowMessage(result.msg))
                    }
                }
            }
            
        }
    }
}
