/*
 * Closed set of actions for the memory screen; every variant except ImportantMemoryExpandClick
 * carries the session id it targets.
 */
package memory.ui

import com.galnevex.dalravex.architecture.Action
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.MemoryGroup

sealed class MemoryAction : Action {

    data class Refresh(val sessionId: String) : MemoryAction()

    data class TriggerLoadMore(val sessionId: String) : MemoryAction()

    data object ImportantMemoryExpandClick : MemoryAction()

    data class UpdateMemoryImportantFlag(val sessionId: String, val memory: Memory, val important: Boolean) : MemoryAction()

    /**
     * Takes a nullable memory, unlike DeleteMemory, whose memory must be given.
     */
    data class ConfirmDeleteMemory(val sessionId: String, val memory: Memory?) : MemoryAction()

    data class DeleteMemory(val sessionId: String, val memory: Memory) : MemoryAction()

    /**
     * Takes a nullable group, unlike MergeMemory, which always carries the group to merge.
     */
    data class ConfirmMergeMemory(val sessionId: String, val memoryGroup: MemoryGroup?) : MemoryAction()

    data class MergeMemory(val sessionId: String, val memoryGroup: MemoryGroup) : MemoryAction()
}
