/*
 * Waits 500 ms, then calls updateMenuOpen with open set to false on the copied flag.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun chatItemAiDelay5(
    isCopied: MutableState<Boolean>,
) {
    delay(500)
    updateMenuOpen(isCopied, open = false)
}
