/*
 * Waits 500 ms, then calls updateMenuOpen with open set to false on the edit-mode state.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun chatItemAiDelay6(
    inEditMode: MutableState<Boolean>,
) {
    delay(500)
    updateMenuOpen(inEditMode, open = false)
}
