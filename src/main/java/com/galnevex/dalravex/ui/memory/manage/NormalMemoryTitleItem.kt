/*
 * Shows the normal-memory heading item with the current memory count and the maximum, both taken
 * from MemoryState.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import memory.ui.MemoryState
import memory.NormalMemoryTitle

internal class NormalMemoryTitleItem(private val state: MemoryState) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        NormalMemoryTitle(state.memoryTotalSize, state.memoryMaxSize)
    }
}
