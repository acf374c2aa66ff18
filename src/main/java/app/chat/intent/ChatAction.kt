/*
 * One-shot UI effects for the chat screen. They form a sealed hierarchy so a `when` over them can
 * be exhaustive; data objects carry no payload, and data classes carry the values a handler needs.
 */
package app.chat.intent

import com.galnevex.dalravex.architecture.UiEffect

sealed class ChatAction: UiEffect {
    data class ShowToast(val content: String, val short: Boolean = true): ChatAction()
    data object CloseDrawer : ChatAction()
    data object HideChatKeyboard : ChatAction()
    data object ShowChatKeyboard : ChatAction()
    /**
     * Carries the target index along with the animate flag, so the handler gets the position
     * rather than working it out.
     */
    data class ScrollChatListToBottom(val animate: Boolean, val index: Int) : ChatAction()
    data class NavigateToLLMModelScreen(val sessionId: String, val hasActiveChat: Boolean) : ChatAction()
    data class NavigateToSessionManage(val sessionId: String, val characterId: Long): ChatAction()
    data class NavigateToNewSession(val sessionId: String, val characterId: Long, val newSession: Boolean): ChatAction()
    data class NavigateToMemoryManage(val sessionId: String) : ChatAction()
    data class NavigateToWebView(val url: String) : ChatAction()
}
