/*
 * Copies each history list emitted by a flow into the view model's state through applyStateUpdate.
 * Only the history field is replaced.
 */
package com.galnevex.dalravex.ui.search

import kotlinx.coroutines.flow.FlowCollector

class SearchHistoryCollector(private val model: SearchViewModel) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        handleHistory(value)
    }

    fun handleHistory(history: List<String>) {
        model.applyStateUpdate { withHistory(history, it) }
    }

    companion object {
        /**
         * A pure copy, so every other SearchState field is kept as it was.
         */
        fun withHistory(history: List<String>, state: SearchState): SearchState {
            return state.copy(history = history)
        }
    }
}
