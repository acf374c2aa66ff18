/*
 * Starts a load by clearing replies and failure and setting loading, and sets selected for 500 ms
 * before clearing it; loading stays true here.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

import kotlinx.coroutines.delay

internal suspend fun ChatViewModel.toggleInspirationLoading() {
    updateState {
        copy(
            inspirationLoadFailed = false,
            inspirationLoading = true,
            inspirationReplies = emptyList(),
            inspirationSelected = true
        )
    }
    delay(500)
    updateState {
        copy(
            inspirationSelected = false,
        )
    }
}
