/*
 * Holds the edit state for one memory and turns page intents into state updates and one-shot
 * effects. initEdit must run first: it stores the session id and the original content and pin
 * flag, which every later update compares against to decide whether saving is enabled. Save writes
 * the current memory through MemoryRepository and reports the outcome as close and toast effects.
 */
package com.galnevex.dalravex.ui.memory.edit

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.memory.repository.MemoryRepository
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.utils.log.LogModule
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.memory.page.PageEffect
import app.memory.page.PageIntent
import app.memory.page.PageState

@HiltViewModel
class MemoryEditViewModel @Inject constructor(
    private val repository: MemoryRepository,
) : BaseViewModel<PageState, PageIntent, PageEffect>(PageState()) {

    override fun handleAction(action: PageIntent) {
        handleIntent(action)
    }

    fun handleIntent(intent: PageIntent) {
        viewModelScope.launch {
            when (intent) {
                is PageIntent.UpdateMemoryContent -> {
                    updateState {
                        // Saving needs a non-empty content within the limit and an actual change
                        val saveEnableCount = intent.content.length
                        // With maxCount 300, a 300-character content qualifies and a 301-character
                        // one does not.
                        val saveEnbale = saveEnableCount > 0 && saveEnableCount <= it.maxCount
                        // Because the comparison is against the value recorded at init, typing and
                        // then restoring the original text clears this flag again.
                        contentChanged = intent.content != contentRecord
                        it.copy(
                            memory = it.memory?.copy(content = intent.content),
                            saveEnabled = saveEnbale && (contentChanged || importantChanged),
                        )
                    }
                }
                is PageIntent.UpdateMemoryImportant -> {
                    updateState {
                        // A null memory counts as length 0, which keeps saving disabled.
                        val saveEnableCount = it.memory?.content?.length ?: 0
                        val saveEnbale = saveEnableCount > 0 && saveEnableCount <= it.maxCount
                        importantChanged = intent.important != importantRecord
                        it.copy(
                            memory = it.memory?.copy(isImportant = intent.important),
                            saveEnabled = saveEnbale && (contentChanged || importantChanged),
                        )
                    }
                }
                is PageIntent.Save -> {
                    saveEdit()
                }
            }
        }
    }

    fun initEdit(sessionId: String, memory: Memory?) {
        // Calls after the first load are ignored, so the recorded originals are not overwritten by
        // values the user has already edited.
        if (state.value.dataLoaded) return
        this.sessionId = sessionId
        // Without a memory only a toast is sent; state keeps a null memory, so a later Save
        // returns early.
        memory ?: sendEffect(PageEffect.ShowToast("无有效记忆参数"))
        contentRecord = memory?.content ?: ""
        importantRecord = memory?.isImportant ?: false
        // Optimized memories get a 600-character limit, all others 300.
        updateState {
            it.copy(
                dataLoaded = true,
                memory = memory,
                maxCount = if (memory?.isOptimized == true) 600 else 300,
            )
        }
    }

    private suspend fun saveEdit() {
        val memory = state.value.memory ?: return
        repository.updateMemory(
            sessionId,
            memory.id,
            content = memory.content,
            pin = memory.isImportant
        ).collect {
            // A Success whose data isn't true is still treated as a failed save, logged and shown
            // with its message.
            when (it) {
                is DalraVexResult.Success -> {
                    if (it.data == true) {
                        sendEffect(PageEffect.SaveAndClose(memory))
                        sendEffect(PageEffect.ShowToast("保存成功"))
                    } else {
                        LogModule.Memory.error("保存记忆(${memory.id})修改失败: ${it.msg}")
                        sendEffect(PageEffect.ShowToast("保存记忆失败: ${it.msg}"))
                    }
                }
                is DalraVexResult.Failure -> {
                    LogModule.Memory.error("保存记忆(${memory.id})修改失败(${it.code}): ${it.msg}")
                    sendEffect(PageEffect.ShowToast(it.msg))
                }
            }
        }
    }

    /**
     * Set by initEdit and sent with every update request.
     */
    private lateinit var sessionId: String

    private var contentChanged = false
    private var contentRecord = ""

    /**
     * Both change flags persist across intents, so either edit alone can enable saving.
     */
    private var importantChanged = false
    private var importantRecord = false
}
