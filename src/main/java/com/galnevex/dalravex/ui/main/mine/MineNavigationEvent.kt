/*
 * One-off UiEffect events the mine screen emits: a login redirect or a toast message.
 */
package com.galnevex.dalravex.ui.main.mine

import com.galnevex.dalravex.architecture.UiEffect

sealed class MineNavigationEvent : UiEffect {
    data object NavigateToLogin : MineNavigationEvent()
    data class ShowToast(val message: String) : MineNavigationEvent()
}
