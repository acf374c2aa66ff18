/*
 * Clears loading and sets error on MemoryState after a failed page load.
 */
package com.galnevex.dalravex.ui.memory.manage

import memory.ui.MemoryState

internal suspend fun markLoadFailed(model: MemoryManageViewModel) {
    model.callUpdateState { markLoadFailedState(it) }
}

private fun markLoadFailedState(it: MemoryState) =
    it.copy(loading = false, error = true, reachedEnd = false)
