/*
 * Drives a session-management screen for one character. Intents from the UI go through
 * handleAction to private handlers, which call SessionManageRepository or MessageRepository,
 * rebuild the immutable SessionManageState with copy, and send one-shot SessionManageEffect values
 * for errors, switching and closing. Init must come first, because it stores the characterId and
 * the opening session id that later loads, switches and confirmSelection read. Each repository
 * call is collected as a flow of Result values. Success also needs the response's own isSuccess,
 * and most writes need data == true as well. Deletion chains a server delete, a local
 * leaveSession, and then either a reload with isPendingSwitch set or an in-place list removal.
 */
package com.galnevex.dalravex.ui.sessionmanage.viewmodel

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.message.repository.MessageRepository
import com.galnevex.dalravex.data.model.DeleteSessionRequest
import com.galnevex.dalravex.data.model.PinSessionRequest
import com.galnevex.dalravex.data.model.SessionCommentRequest
import com.galnevex.dalravex.data.sessionmanage.repository.SessionManageRepository
import com.galnevex.dalravex.utils.log.LogModule
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.data.mapper.toSessionManageModel
import com.galnevex.dalravex.ui.sessionmanage.SessionManageEffect
import com.galnevex.dalravex.ui.sessionmanage.SessionManageIntent
import com.galnevex.dalravex.ui.sessionmanage.SessionManageState

@HiltViewModel
class SessionManageViewModel @Inject constructor(
    private val repository: SessionManageRepository,
    private val messageRepository: MessageRepository
) : BaseViewModel<SessionManageState, SessionManageIntent, SessionManageEffect>(
    SessionManageState()
) {

    /**
     * Stays 0L until Init arrives. It is passed to setSessionSort and to every
     * SwitchSessionEffect, so any intent handled before Init would use 0.
     */
    private var characterId: Long = 0L
    /**
     * The session the screen was opened from. switchSession leaves its local data once the user
     * moves to a different session; null means there is nothing to leave.
     */
    private var currentSessionId: String? = null

    override fun handleAction(action: SessionManageIntent) {
        val intent = action
        // Each intent maps to one handler that returns nothing. Results reach the UI only through
        // state updates or sent effects.
        when (intent) {
            is SessionManageIntent.Init -> initialize(intent.characterId, intent.sessionId)
            is SessionManageIntent.PinSession -> pinSession(intent.sessionId, intent.pinned)
            is SessionManageIntent.EditRemark -> startEditRemark(intent.sessionId, intent.remark)
            is SessionManageIntent.UpdateRemarkText -> updateRemarkText(intent.value)
            is SessionManageIntent.ConfirmRemark -> confirmEditRemark()
            is SessionManageIntent.CancelRemark -> cancelEditRemark()
            is SessionManageIntent.DeleteSession -> deleteSession(intent.sessionId, intent.removeLocal)
            is SessionManageIntent.SelectSession -> selectSession(intent.sessionId)
            is SessionManageIntent.SwitchSession -> switchSession(intent.sessionId)
            is SessionManageIntent.ConfirmSelection -> confirmSelection()
        }
    }

    private fun initialize(characterId: Long, currentSessionId: String?) {
        this.characterId = characterId
        this.currentSessionId = currentSessionId
        // Both fields are assigned before loadSessions, so the coroutine it launches reads the new
        // characterId.
        loadSessions()
    }

    private fun loadSessions() {
        // Marks loading and clears any earlier error before the coroutine starts, so
        // confirmSelection sees isLoading as true while a load is in flight.
        updateState { it.copy(isLoading = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                // The flow may emit more than once, and each successful emission overwrites
                // sessions and selectedSessionId.
                val flow = repository.setSessionSort(characterId, type = 0)
                flow.collect { result ->
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        if (response.isSuccess() && response.data != null) {
                            val models = response.data.map { it.toSessionManageModel() }
                            // Default selection: the first session with status 0.
                            val selectedId = models.firstOrNull { it.status == 0 }?.sessionId
                            updateState {
                                it.copy(
                                    isLoading = false,
                                    sessions = models,
                                    selectedSessionId = selectedId
                                )
                            }
                        } else {
                            // A failed response keeps the previous sessions list and only sets
                            // errorMessage, using the server message or a fixed fallback text.
                            updateState { it.copy(isLoading = false, errorMessage = response.msg ?: "获取对话列表失败") }
                        }
                    } else {
                        val ex = result.exceptionOrNull()
                        updateState { it.copy(isLoading = false, errorMessage = ex?.message ?: "获取对话列表失败") }
                    }
                }
            } catch (e: Exception) {
                // Exceptions thrown from the flow or the mapping also send a ShowErrorEffect. The
                // Result-failure branches above only set state.
                val errorMsg = e.message ?: "获取对话列表失败"
                updateState { it.copy(isLoading = false, errorMessage = errorMsg) }
                sendEffect(SessionManageEffect.ShowErrorEffect(errorMsg))
            }
        }
    }

    private fun pinSession(sessionId: String, pinned: Boolean) {
        viewModelScope.launch {
            try {
                // The request carries the inverse of pinned, so pinned is the session's current
                // state: true sends false to unpin.
                val request = PinSessionRequest(sessionId, !pinned)
                val flow = repository.pinSession(request)
                flow.collect { result ->
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        if (response.isSuccess()) {
                            // On success the list is rebuilt by loadSessions rather than patched,
                            // which also resets the default selection.
                            loadSessions()
                        } else {
                            sendEffect(SessionManageEffect.ShowErrorEffect(response.msg ?: "置顶操作失败"))
                        }
                    } else {
                        sendEffect(SessionManageEffect.ShowErrorEffect(result.exceptionOrNull()?.message ?: "置顶操作失败"))
                    }
                }
            } catch (e: Exception) {
                sendEffect(SessionManageEffect.ShowErrorEffect(e.message ?: "置顶操作失败"))
            }
        }
    }

    private fun selectSession(sessionId: String) {
        // Only records the choice in state. Nothing is sent to the server here.
        updateState { it.copy(selectedSessionId = sessionId) }
    }

    private fun switchSession(sessionId: String) {
        viewModelScope.launch {
            try {
                val flow = repository.observeSession(sessionId)
                flow.collect { result ->
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        // data must be exactly true. False or null counts as failure and shows the
                        // server message or the fallback text.
                        if (response.isSuccess() && response.data == true) {
                            val sid = currentSessionId
                            // Leaving local data is skipped when the target is the same session,
                            // or when Init supplied no current session.
                            if (sid != null && sid != sessionId) {
                                // Runs in a separate coroutine, so the SwitchSessionEffect below
                                // is sent without waiting for leaveSession. A failure there is
                                // only logged and never reaches the UI.
                                viewModelScope.launch {
                                    try {
                                        LogModule.MessageCenter.debug("切换会话成功，准备删除当前会话本地数据: $sid")
                                        val result = messageRepository.leaveSession(sid)
                                        when (result) {
                                            is com.galnevex.dalravex.data.model.DalraVexResult.Success<*> -> {
                                                LogModule.MessageCenter.debug("成功删除当前会话本地数据: $sid")
                                            }
                                            is com.galnevex.dalravex.data.model.DalraVexResult.Failure<*> -> {
                                                LogModule.MessageCenter.error("删除当前会话本地数据失败(${result.code}): ${result.msg}", true)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        LogModule.MessageCenter.error("删除当前会话本地数据异常: ${android.util.Log.getStackTraceString(e)}", true)
                                    }
                                }
                            }
                            sendEffect(SessionManageEffect.SwitchSessionEffect(sessionId, characterId))
                        } else {
                            sendEffect(SessionManageEffect.ShowErrorEffect(response.msg ?: "切换对话失败"))
                        }
                    } else {
                        sendEffect(SessionManageEffect.ShowErrorEffect(result.exceptionOrNull()?.message ?: "切换对话失败"))
                    }
                }
            } catch (e: Exception) {
                sendEffect(SessionManageEffect.ShowErrorEffect(e.message ?: "切换对话失败"))
            }
        }
    }

    private fun updateRemarkText(value: TextFieldValue) {
        updateState { it.copy(remarkText = value) }
    }

    private fun startEditRemark(sessionId: String, currentRemark: String?) {
        updateState {
            it.copy(
                isEditingRemark = true,
                editingSessionId = sessionId,
                remarkText = androidx.compose.ui.text.input.TextFieldValue(
                    currentRemark ?: "",
                    TextRange((currentRemark ?: "").length)
                )
            )
        }
    }

    private fun cancelEditRemark() {
        // Resets all three edit fields together, so the editor closes with no stale session id or
        // text.
        updateState { it.copy(isEditingRemark = false, editingSessionId = null, remarkText = androidx.compose.ui.text.input.TextFieldValue("")) }
    }

    private fun confirmEditRemark() {
        // With no session being edited there is nothing to save, so the edit state is just
        // cleared.
        val sessionId = state.value.editingSessionId ?: run { cancelEditRemark(); return }
        val rawText = state.value.remarkText.text.trim()
        val remark = when {
            // Blank input becomes an empty remark, which is still sent to the server.
            rawText.isEmpty() -> ""
            // Length is counted after trimming, in UTF-16 chars. Exactly 12 is accepted, while 13
            // shows an error and keeps the editor open.
            rawText.length > 12 -> {
                sendEffect(SessionManageEffect.ShowErrorEffect("备注长度不能超过12个字符"))
                return
            }
            else -> rawText
        }
        val request = SessionCommentRequest(sessionId, remark)
        viewModelScope.launch {
            try {
                val flow = repository.commentSession(request)
                flow.collect { result ->
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        if (response.isSuccess() && response.data == true) {
                            // Re-reads the text field when the response arrives instead of using
                            // remark above, so whatever the field holds at that moment is written
                            // into the list.
                            val newRemark = state.value.remarkText.text.trim().let { t -> if (t.isEmpty()) "" else t }
                            // Only the matching session's remarkName is patched locally; no reload
                            // follows.
                            updateState {
                                it.copy(
                                    sessions = it.sessions.map { s ->
                                        if (s.sessionId == sessionId) s.copy(remarkName = newRemark) else s
                                    }
                                )
                            }
                            cancelEditRemark()
                        } else {
                            sendEffect(SessionManageEffect.ShowErrorEffect(response.msg ?: "编辑备注失败"))
                        }
                    } else {
                        sendEffect(SessionManageEffect.ShowErrorEffect(result.exceptionOrNull()?.message ?: "编辑备注失败"))
                    }
                }
            } catch (e: Exception) {
                sendEffect(SessionManageEffect.ShowErrorEffect(e.message ?: "编辑备注失败"))
            }
        }
    }

    /**
     * removeLocal is forwarded as shouldSwitch. It decides whether the list is reloaded for a
     * later switch, not whether local data is removed, because leaveSession runs in both cases.
     */
    private fun deleteSession(sessionId: String, removeLocal: Boolean) {
        viewModelScope.launch {
            try {
                val request = DeleteSessionRequest(sessionId)
                val flow = repository.deleteSession(request)
                flow.collect { result ->
                    if (result.isSuccess) {
                        val response = result.getOrThrow()
                        // Local cleanup starts only after the server confirms with data == true.
                        // Otherwise the session stays listed and an error is shown.
                        if (response.isSuccess() && response.data == true) {
                            performLocalDelete(sessionId, removeLocal)
                        } else {
                            sendEffect(SessionManageEffect.ShowErrorEffect(response.msg ?: "删除对话失败"))
                        }
                    } else {
                        sendEffect(SessionManageEffect.ShowErrorEffect(result.exceptionOrNull()?.message ?: "删除对话失败"))
                    }
                }
            } catch (e: Exception) {
                sendEffect(SessionManageEffect.ShowErrorEffect(e.message ?: "删除对话失败"))
            }
        }
    }

    private fun performLocalDelete(sessionId: String, shouldSwitch: Boolean) {
        viewModelScope.launch {
            try {
                val result = messageRepository.leaveSession(sessionId)
                when (result) {
                    is com.galnevex.dalravex.data.model.DalraVexResult.Success<*> -> {
                        // Sessions that remain after the delete
                        val updatedSessions = state.value.sessions.filter { it.sessionId != sessionId }
                        // The check filters the current list without writing it back. For example,
                        // a list holding only the deleted session becomes empty, and the screen
                        // closes without a state update.
                        if (updatedSessions.isEmpty()) {
                            // No sessions left: close
                            sendEffect(SessionManageEffect.Close)
                        } else if (shouldSwitch) {
                            // Set pending switch flag so confirmSelection() can use it
                            updateState { it.copy(isPendingSwitch = true) }
                            // Reload; confirmSelection() then switches to the first session with status 0
                            loadSessions()
                        } else {
                            // Just remove from local list
                            removeSessionLocally(sessionId)
                        }
                    }
                    is com.galnevex.dalravex.data.model.DalraVexResult.Failure<*> -> {
                        // The server-side delete has already succeeded at this point. Only the
                        // local step failed, and the list is left unchanged.
                        sendEffect(SessionManageEffect.ShowErrorEffect("本地数据删除失败: ${result.msg}"))
                    }
                }
            } catch (e: Exception) {
                sendEffect(SessionManageEffect.ShowErrorEffect("删除操作异常: ${e.message}"))
            }
        }
    }

    private fun removeSessionLocally(sessionId: String) {
        // Removes by id and clears the selection only if it pointed at the removed session. For
        // example, removing the selected b from [a, b, c] leaves [a, c] with nothing selected.
        updateState { current ->
            current.copy(
                sessions = current.sessions.toMutableList().also { list ->
                    list.removeIf { it.sessionId == sessionId }
                },
                selectedSessionId = if (current.selectedSessionId == sessionId) null else current.selectedSessionId
            )
        }
    }

    private fun confirmSelection() {
        val currentState = state.value
        // Nothing loaded, no error and not loading: close
        if (currentState.sessions.isEmpty() && currentState.errorMessage == null && !currentState.isLoading) {
            sendEffect(SessionManageEffect.Close)
            return
        }
        // After a delete that asked for a switch, switch to the first session with status 0
        if (currentState.isPendingSwitch) {
            // Uses the same status 0 rule as the default selection in loadSessions, applied to the
            // sessions held in state at confirm time.
            val firstNormal = currentState.sessions.firstOrNull { it.status == 0 }
            if (firstNormal != null) {
                sendEffect(SessionManageEffect.SwitchSessionEffect(firstNormal.sessionId, characterId))
            } else {
                sendEffect(SessionManageEffect.NoSessionSelected)
            }
            return
        }
        // Without a pending switch, selectedSessionId is not consulted. Confirming simply reports
        // that no session was selected.
        sendEffect(SessionManageEffect.NoSessionSelected)
    }
}
