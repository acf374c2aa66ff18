/*
 * Immutable snapshot of the memory screen, covering load and paging flags, the important-memory
 * list with its cap and expand flag, grouped memories with their total and cap, and each confirm
 * dialog's flag beside its pending item.
 */
package memory.ui

import com.galnevex.dalravex.architecture.State
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.MemoryGroup

data class MemoryState(
    val isDataLoaded: Boolean = false,
    val refreshing: Boolean = false,
    val refreshError: Boolean = false,
    val isEmpty: Boolean = false,
    val pageNo: Int = 1,
    val hasMore: Boolean = true,
    val loadingMore: Boolean = false,
    val loadMoreFailed: Boolean = false,
    val showTag: Boolean = false,
    val subtitle: String? = null,
    val helpUrl: String? = null,
    val importantMemoryExpanded: Boolean = false,
    val importantMemory: List<Memory> = emptyList(),
    val importantMemoryMaxSize: Int = 3,
    val memoryTotalSize: Int = 0,
    val memoryMaxSize: Int = 100,
    val memoryGroupList: List<MemoryGroup> = emptyList(),
    val showDeleteConfirmDialog: Boolean = false,
    val pendingDeleteMemory: Memory? = null,
    val showMergeConfirmDialog: Boolean = false,
    val pendingMergeMemoryGroup: MemoryGroup? = null
) : State
