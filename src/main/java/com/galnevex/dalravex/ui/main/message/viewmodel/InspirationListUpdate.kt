/*
 * Stores the given replies and clears both the loading and failed flags, ending a load.
 */
package com.galnevex.dalravex.ui.main.message.viewmodel

internal suspend fun ChatViewModel.updateInspirationList(list: List<String>) {
    updateState {
        copy(
            inspirationLoadFailed = false,
            inspirationLoading = false,
            inspirationReplies = list
        )
    }
}
