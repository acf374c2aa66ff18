/*
 * Suspends the caller's coroutine for 50 ms, then sets editMsgVisible to false.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import kotlinx.coroutines.delay

internal suspend fun ChatViewModel.clearEditMsgAfterDelay() {
    delay(50)
    updateState {
        copy(
            editMsgVisible = false,
        )
    }
}
