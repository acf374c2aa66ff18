/*
 * Renders the memory group at a given list index and routes each of its callbacks either to a
 * MemoryAction sent through onAction or to a navigation call. Merge, delete and importance changes
 * become actions tagged with sessionId, while detail and edit navigate through navController. For
 * edit, the memory is stored in the current back stack entry's saved state under the "memory" key
 * before the edit route is pushed.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import app.deeplink.Route
import app.deeplink.navigateTo
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.MemoryGroup
import memory.NormalMemoryGroup
import memory.ui.MemoryAction
import memory.ui.MemoryState

class GroupItemsContent(
    private val state: MemoryState,
    private val onAction: (MemoryAction) -> Unit,
    private val sessionId: String,
    private val navController: NavController
) {

    @Composable
    operator fun invoke(
        whichScope: LazyItemScope,
        index: Int
    ) {
        // index must lie within memoryGroupList, or the lookup throws.
        val group = state.memoryGroupList[index]
        NormalMemoryGroup(
            memoryGroup = group,
            onMergeClicked = {
                emitGroupClick(onAction, sessionId, it)
            },
            onDetailClicked = {
                openFirstMemory(navController, sessionId, it)
            },
            onEditClicked = {
                navigateWithMemory(navController, sessionId, it)
            },
            onDeleteClicked = {
                emitMemoryClick(onAction, sessionId, it)
            },
            onImportantClicked = {
                emitImportanceToggle(onAction, sessionId, it)
            }
        )
    }

    companion object {
        private fun emitGroupClick(onAction: (MemoryAction) -> Unit, sessionId: String, group: MemoryGroup) {
            onAction(MemoryAction.MergeMemory(sessionId, group))
        }

        private fun openFirstMemory(navController: NavController, sessionId: String, group: MemoryGroup) {
            // A group with no memories makes the detail click do nothing; otherwise only the first
            // memory's id is opened.
            val memory = group.memories.firstOrNull() ?: return
            navigateTo(navController, Route.MemoryDetail(sessionId, memory.id))
        }

        private fun navigateWithMemory(navController: NavController, sessionId: String, memory: Memory) {
            // If there is no current back stack entry, nothing is stored, yet navigation to the
            // edit route still happens.
            navController.currentBackStackEntry?.savedStateHandle?.set("memory", memory)
            navigateTo(navController, Route.MemoryEdit(sessionId))
        }

        private fun emitMemoryClick(onAction: (MemoryAction) -> Unit, sessionId: String, memory: Memory) {
            onAction(MemoryAction.DeleteMemory(sessionId, memory))
        }

        private fun emitImportanceToggle(onAction: (MemoryAction) -> Unit, sessionId: String, memory: Memory) {
            // Sends the negation of the current flag, so an important memory (true) is sent with
            // false.
            onAction(MemoryAction.UpdateMemoryImportantFlag(sessionId, memory, !memory.isImportant))
        }
    }
}
