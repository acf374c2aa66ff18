/*
 * Immutable trade screen state: selected tab index and optional error message.
 */
package com.galnevex.dalravex.ui.trade

import com.galnevex.dalravex.architecture.UiState

data class State(
    val selectedTabIndex: Int = 0,
    val error: String? = null,
) : UiState
