package com.galnevex.dalravex.ui.main.message.viewmodel

import app.chat.intent.ChatState

/**
 * Clears the inspiration list and shows the inspiration panel without a loading indicator.
 */
internal class DefaultStateReset(private val model: ChatViewModel) {

    fun run() {
        model.updateState { withDefaultState(it) }
    }

    /**
     * Only the three inspiration fields change; copy carries every other field of the state over
     * unchanged.
     */
    private fun withDefaultState(state: ChatState): ChatState {
        return state.copy(
            inspirationLoading = false,
            inspirationSelected = true,
            inspirationList = emptyList()
        )
    }
}
