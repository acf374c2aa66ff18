/*
 * Immutable UI state for the chat screen. Every field has a default, so State() gives an initial
 * value, and the data class copy() can derive each new state.
 */
package app.chat.intent

import app.ids.ConnectionStatus
import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.pubsub.model.bean.ChatSession

/**
 * A null id means nothing is currently selected, expanded or being deleted.
 */
data class State(
    val pubSubStatus: ConnectionStatus = ConnectionStatus.Unknown,
    val debugEnvironment: Boolean = false,
    val sessions: List<ChatSession> = emptyList(),
    val showDeleteDialog: Boolean = false,
    val messageToDelete: String? = null,
    val deletingMessageId: String? = null,
    val expandedSessionId: String? = null,
    val selectedSessionId: String? = null,
    val selectedSessionType: Int? = null,
    val selectedSessionCharacterId: Long? = null,
    val isDeletingCharacterSessions: Boolean = false,
) : UiState
