/*
 * Declares the debug screen's model: the state is a list of NavigationItem entries, Load asks for
 * it, and the two effects request going back or opening the video sample.
 */
package com.galnevex.dalravex.ui.debug

import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.ui.components.NavigationItem

data class DebugUiState(val items: List<NavigationItem> = emptyList()) : UiState

sealed class DebugIntent : UiIntent {
    data object Load : DebugIntent()
}

sealed class DebugEffect : UiEffect {
    data object Back : DebugEffect()
    data object OpenVideoSample : DebugEffect()
}
