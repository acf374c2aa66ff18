/*
 * User intents that act on chat sessions, sealed under UiIntent so that handling them can be
 * exhaustive.
 */
package app.chat.intent

import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.pubsub.model.bean.ChatSession

sealed class SessionAction: UiIntent {
    data class SelectSession(val session: ChatSession?) : SessionAction()
    data class ExpandSession(val session: ChatSession, val expanded: Boolean) : SessionAction()
    /**
     * sourceType defaults to 0 when a caller passes only the character id.
     */
    data class DeleteAllSessionsByCharacter(val characterId: Long, val sourceType: Int = 0) : SessionAction()
    data class MarkSessionAsRead(val sessionId: String) : SessionAction()
}
