/*
 * Holds the main screen's only UI flag: whether the global debug panel is shown. It starts hidden.
 */
package com.galnevex.dalravex.ui.main.contract

import com.galnevex.dalravex.architecture.UiState

data class MainState(
    val showGlobalDebugPanel: Boolean = false
) : UiState {

    override fun toString(): String = "State(showGlobalDebugPanel=$showGlobalDebugPanel)"
}
