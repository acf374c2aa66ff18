/*
 * Contract of the session management screen. The state holds the session list plus two separate
 * flows. Remark editing uses isEditingRemark, editingSessionId and remarkText, and selection uses
 * selectedSessionId. Payload-free intents such as ConfirmRemark, CancelRemark and ConfirmSelection
 * have nothing of their own to act on, so they rely on whatever those state fields hold when they
 * arrive.
 */
package com.galnevex.dalravex.ui.sessionmanage

import androidx.compose.ui.text.input.TextFieldValue
import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.data.model.SessionManageModel

/**
 * 对话管理页状态
 */
data class SessionManageState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val sessions: List<SessionManageModel> = emptyList(),
    val selectedSessionId: String? = null,
    // 备注编辑
    val isEditingRemark: Boolean = false,
    val editingSessionId: String? = null,
    val remarkText: TextFieldValue = TextFieldValue(""),
    // 删除后待切换到第一个进行中的对话
    val isPendingSwitch: Boolean = false,
) : UiState

sealed class SessionManageIntent : UiIntent {
    /**
     * The sessionId is nullable, so the screen can be initialised for a character without naming
     * any session.
     */
    data class Init(val characterId: Long, val sessionId: String?) : SessionManageIntent()
    data class PinSession(val sessionId: String, val pinned: Boolean) : SessionManageIntent()
    data class EditRemark(val sessionId: String, val remark: String?) : SessionManageIntent()
    /**
     * The text is a TextFieldValue rather than a String, so cursor position and selection are kept
     * while the user types.
     */
    data class UpdateRemarkText(val value: TextFieldValue) : SessionManageIntent()
    /**
     * This intent carries no text or id, so the remark applied is remarkText for editingSessionId
     * as currently held in the state.
     */
    data object ConfirmRemark : SessionManageIntent()
    data object CancelRemark : SessionManageIntent()
    data class DeleteSession(val sessionId: String, val removeLocal: Boolean) : SessionManageIntent()
    data class SelectSession(val sessionId: String) : SessionManageIntent()
    data class SwitchSession(val sessionId: String) : SessionManageIntent()
    /**
     * This intent carries nothing, so it depends on selectedSessionId in the state, which may be
     * null.
     */
    data object ConfirmSelection : SessionManageIntent()
}

sealed class SessionManageEffect : UiEffect {
    data class ShowErrorEffect(val message: String) : SessionManageEffect()
    /**
     * The effect carries both the session id and the character id, so the receiver gets the pair
     * in one event.
     */
    data class SwitchSessionEffect(val sessionId: String, val characterId: Long) : SessionManageEffect()
    data object Close : SessionManageEffect()
    data object NoSessionSelected : SessionManageEffect()
}
