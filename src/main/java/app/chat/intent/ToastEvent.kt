/*
 * A single toast effect that carries only its text content.
 */
package app.chat.intent

import com.galnevex.dalravex.architecture.UiEffect

sealed class ToastEvent: UiEffect {
    data class ShowToast(val content: String): ToastEvent()
}
