/*
 * Defines the MVI contract of the model-selection screen: the actions the UI sends, the single
 * state it renders, and one-off effects for a toast, going back or dismissing. The state defaults
 * to an empty model list, no selection and not loading, so it is valid before Initialize supplies
 * the sessionId.
 */
package com.galnevex.dalravex.ui.altarex

import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.data.model.AltaRexModel

sealed class LLMModelAction : UiIntent {
    data class Initialize(val sessionId: String) : LLMModelAction()
    data class SelectModel(val modelId: String) : LLMModelAction()
    data object Reload : LLMModelAction()
}

data class LLMModelState(
    val sessionId: String = "",
    val isLoading: Boolean = false,
    val models: List<AltaRexModel> = emptyList(),
    val selectedModelId: String? = null,
    val error: String? = null
) : UiState

sealed class LLMModelEffect : UiEffect {
    data class ShowToast(val message: String) : LLMModelEffect()
    data object NavigateBack : LLMModelEffect()
    data object Dismiss : LLMModelEffect()
}
