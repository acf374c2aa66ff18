/*
 * Renders the important-memory group as a list item, taking expansion, entries and limit from
 * MemoryState. Each user action on the group becomes either a MemoryAction or a navigation.
 * Expand, delete and unmark-important go through onAction with the session id, while edit opens a
 * new route instead.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import app.deeplink.Route
import app.deeplink.navigateTo
import memory.ui.MemoryAction
import memory.ui.MemoryState
import memory.ImportantMemoryGroup

internal class ImportantMemoryItem(
    private val state: MemoryState,
    private val onAction: (MemoryAction) -> Unit,
    private val controller: NavController,
    private val sessionId: String,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        ImportantMemoryGroup(
            expanded = state.importantMemoryExpanded,
            memoryList = state.importantMemory,
            limit = state.importantMemoryMaxSize,
            onExpandClicked = { onAction(MemoryAction.ImportantMemoryExpandClick) },
            onEditClicked = {
                // Hand the selected memory to the next destination through the back stack entry.
                controller.currentBackStackEntry?.savedStateHandle?.set("memory", it)
                navigateTo(controller, Route.MemoryEdit(sessionId))
            },
            onDeleteClicked = { onAction(MemoryAction.DeleteMemory(sessionId, it)) },
            onCancelImportantClicked = { onAction(MemoryAction.UpdateMemoryImportantFlag(sessionId, it, false)) },
        )
    }
}
