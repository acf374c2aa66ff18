/*
 * Drives a model picker for one session: Initialize stores the session id and starts observing
 * that session's model list, and SelectModel asks the repository to apply a chosen model. Both
 * paths set isLoading and clear error first, then write isLoading false plus either the data or an
 * error text, and report failures through a ShowToast effect. Each emission is a Result handled
 * three ways: a response reporting success, a response reporting failure, and a failed Result.
 * Exceptions thrown by the flow itself go to catch.
 */
package com.galnevex.dalravex.ui.altarex

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.altarex.repository.AltaRexRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@HiltViewModel
class LLMModelViewModel @Inject constructor(
    private val repository: AltaRexRepository
) : BaseViewModel<LLMModelState, LLMModelAction, LLMModelEffect>(LLMModelState()) {
    
    /**
     * Reload starts no new fetch; it only emits Dismiss.
     */
    override fun handleAction(intent: LLMModelAction) = when (intent) {
        is LLMModelAction.Initialize -> updateQuery(intent.sessionId)
        is LLMModelAction.SelectModel -> selectModel(intent.modelId)
        is LLMModelAction.Reload -> sendEffect(LLMModelEffect.Dismiss)
    }

    /**
     * loadModels runs only after updateState returns, and it reads the session id back from
     * state.value, so the load uses the id just stored.
     */
    fun updateQuery(sessionId: String) = updateState { copy(sessionId = sessionId) }.also { loadModels() }
    fun loadModels(): Unit {
        updateState { copy(isLoading = true, error = null) }
        
        // Each call launches a separate collection in viewModelScope, which lasts until the flow
        // ends or fails, or the view model is cleared.
        repository.observeSessions(state.value.sessionId)
            .onEach { result ->
                result.onSuccess { response ->
                    if (response.isSuccess && response.data != null) {
                        val models = response.data
                        // The first model flagged selected wins, and with none flagged
                        // selectedModelId becomes null; for example, [a(false), b(true), c(true)]
                        // gives b.
                        val selectedModel = models.find { it.selected }
                        updateState { 
                            copy(
                                isLoading = false, 
                                models = models,
                                selectedModelId = selectedModel?.id
                            ) 
                        }
                    } else {
                        // A reported failure without msg falls back to the fixed text, and the
                        // same text goes to both the state and the toast.
                        val errorMsg = response.msg ?: "获取聊天模型失败"
                        updateState { copy(isLoading = false, error = errorMsg) }
                        sendEffect(LLMModelEffect.ShowToast(errorMsg))
                    }
                }.onFailure { error ->
                    updateState {
                        copy(isLoading = false, error = error.message ?: "获取聊天模型失败")
                    }
                    sendEffect(LLMModelEffect.ShowToast(error.message ?: "获取聊天模型失败"))
                }
            }.catch { error ->
                updateState {
                    // catch receives exceptions from the repository flow and from the onEach block
                    // above, and the collection ends once it has recorded the error.
                    copy(isLoading = false, error = error.message ?: "获取聊天模型失败")
                }
                sendEffect(LLMModelEffect.ShowToast(error.message ?: "获取聊天模型失败"))
            }.launchIn(viewModelScope)

    }


    fun selectModel(modelId: String): Unit {
        // 如果已经是当前选中的模型，直接返回
        if (modelId == state.value.selectedModelId) {
            return
        }
        
        // From here isLoading stays true until the reply flow emits a result or throws.
        updateState { copy(isLoading = true, error = null) }
        
        repository.observeReply(state.value.sessionId, modelId)
            .onEach { result ->
                result.onSuccess { response ->
                    if (response.isSuccess) {
                        // Success stores modelId directly, and the models list with its selected
                        // flags is left unchanged.
                        updateState {
                            copy(
                                isLoading = false,
                                selectedModelId = modelId
                            )
                        }
                        // 设置成功后发送返回效果和成功提示
                        sendEffect(LLMModelEffect.NavigateBack)
                        // NavigateBack is sent before the success toast, so handlers receive them
                        // in that order.
                        sendEffect(LLMModelEffect.ShowToast("模型设置成功"))
                    } else {
                        val errorMsg = response.msg ?: "设置聊天模型失败"
                        updateState { copy(isLoading = false, error = errorMsg) }
                        sendEffect(LLMModelEffect.ShowToast(errorMsg))
                    }
                }.onFailure { error ->
                    updateState { 
                        copy(isLoading = false, error = error.message ?: "设置聊天模型失败") 
                    }
                    sendEffect(LLMModelEffect.ShowToast(error.message ?: "设置聊天模型失败"))
                }
            }.catch { error ->
                updateState {
                    copy(isLoading = false, error = error.message ?: "设置聊天模型失败")
                }
                sendEffect(LLMModelEffect.ShowToast(error.message ?: "设置聊天模型失败"))
            }.launchIn(viewModelScope)
    }

}
