/*
 * One-off UI effects, holding only a toast whose short flag defaults to true.
 */
package memory.ui

import com.galnevex.dalravex.architecture.Effect

sealed class UiEffect : Effect {

    data class ShowToast(val content: String, val short: Boolean = true) : UiEffect()
}
