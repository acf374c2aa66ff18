/*
 * ViewModel for the message page. It holds the session list, the selected and expanded rows, the
 * connection status and the debug environment in one State. The refresh method registers the
 * repository listeners once and reloads sessions on every call, and pushed updates then replace
 * the state's session list. User actions arrive through handleAction. Deleting a character's
 * sessions is guarded by a flag in State, so only one deletion runs at a time, and the listeners
 * are removed again in onCleared.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.chat.intent.SessionAction
import app.chat.intent.State
import app.chat.intent.ToastEvent
import app.ids.ConnectionStatus
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.debug.DebugManager
import com.galnevex.dalravex.data.message.repository.MessageRepository
import com.galnevex.dalravex.data.message.repository.SessionListener
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.pubsub.PubSubManager
import com.galnevex.dalravex.pubsub.model.bean.ChatSession
import com.galnevex.dalravex.utils.log.LogModule
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.launch
import userdata.UserLocalDataSource

/**
 * 消息页：会话列表（经 pub/sub 实时更新）、选中、标记已读、删除某角色的全部会话
 */
@HiltViewModel
class MessageViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val messageRepository: MessageRepository,
    private val debugManager: DebugManager,
    private val userLocalDataSource: UserLocalDataSource,
) : BaseViewModel<State, SessionAction, ToastEvent>(State()) {

    /**
     * This guards registration, so repeated refresh calls do not add the listeners twice or start
     * a second debug collector.
     */
    private var observing = false

    // 仓库传来的是它自己的可变列表，复制一份，状态才会变化
    private val sessionListener = object : SessionListener {
        override fun onSessionsUpdated(sessions: List<ChatSession>) {
            updateState { copy(sessions = sessions.toList()) }
        }
    }

    private val statusListener = object : PubSubManager.StatusListener {
        override fun onStatusChanged(status: ConnectionStatus) {
            updateState { copy(pubSubStatus = status) }
        }
    }

    /**
     * Call this whenever the page shows. Only the first call sets up observers, but every call
     * starts a new loadSessions.
     */
    fun refresh() {
        if (!observing) {
            observing = true
            messageRepository.registerSessionObserver(sessionListener)
            messageRepository.addStatusListener(statusListener)
            viewModelScope.launch {
                // The collect never completes by itself; it ends when viewModelScope is cancelled
                // on clear.
                debugManager.getDebugEnvironmentFlow().collect { env -> updateState { copy(debugEnvironment = env) } }
            }
        }
        viewModelScope.launch { messageRepository.loadSessions() }
    }

    override fun handleAction(action: SessionAction) {
        when (action) {
            is SessionAction.SelectSession -> updateState {
                copy(
                    selectedSessionId = action.session?.sessionId,
                    selectedSessionType = action.session?.sessionType,
                    selectedSessionCharacterId = action.session?.characterId
                )
            }
            // 只保留一行处于展开（露出删除按钮）状态
            is SessionAction.ExpandSession -> updateState {
                // Expanding row B while A is open gives B. Collapsing A clears the value, but
                // collapsing any other row leaves A expanded.
                copy(
                    expandedSessionId = when {
                        action.expanded -> action.session.sessionId
                        expandedSessionId == action.session.sessionId -> null
                        else -> expandedSessionId
                    }
                )
            }
            is SessionAction.MarkSessionAsRead -> viewModelScope.launch {
                messageRepository.markSessionAsRead(action.sessionId)
            }
            is SessionAction.DeleteAllSessionsByCharacter -> deleteAllSessions(action.characterId, action.sourceType)
        }
    }

    private fun deleteAllSessions(characterId: Long, type: Int) {
        // A second delete request arriving while one is running is dropped, not queued.
        if (state.value.isDeletingCharacterSessions) return
        updateState { copy(isDeletingCharacterSessions = true) }
        viewModelScope.launch {
            val result = messageRepository.deleteAllSessionsByCharacter(characterId, type)
            if (result is DalraVexResult.Failure) {
                LogModule.MessageCenter.error("删除角色会话失败(${result.code}): ${result.msg}")
                sendEffect(ToastEvent.ShowToast(result.msg))
            }
            // This runs after success or failure. The selection is cleared only when it belongs to
            // the deleted characterId, and the expanded row is always collapsed.
            updateState {
                copy(
                    isDeletingCharacterSessions = false,
                    expandedSessionId = null,
                    // 右侧正打开的会话属于被删角色时清空选中
                    selectedSessionId = if (selectedSessionCharacterId == characterId) null else selectedSessionId,
                    selectedSessionType = if (selectedSessionCharacterId == characterId) null else selectedSessionType,
                    selectedSessionCharacterId = if (selectedSessionCharacterId == characterId) null else selectedSessionCharacterId
                )
            }
        }
    }

    /**
     * These unregister the same instances registered in refresh; the calls still run if refresh
     * never did.
     */
    override fun onCleared() {
        messageRepository.unregisterSessionObserver(sessionListener)
        messageRepository.removeStatusListener(statusListener)
        super.onCleared()
    }
}
