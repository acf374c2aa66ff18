/*
 * Backs the memory management screen. It loads a session's memories page by page from
 * MemoryRepository and keeps the raw list in memories. It publishes that list to MemoryState as
 * day groups built by formatToGroup, next to a separate important list and the quota detail. UI
 * actions arrive through handleAction, and changes made elsewhere arrive through
 * MemoryEventCenter; both are folded into the same list and state. Delete and merge pass through
 * confirm dialogs held in state, and merge results arrive later as events. loadData must run
 * first, because it sets the sessionId field that the event handlers use to refetch the quota
 * detail.
 */
package com.galnevex.dalravex.ui.memory.manage

import androidx.lifecycle.viewModelScope
import com.galnevex.dalravex.architecture.viewmodel.BaseViewModel
import com.galnevex.dalravex.data.DataStoreManager
import com.galnevex.dalravex.data.memory.repository.MemoryRepository
import com.galnevex.dalravex.data.model.DalraVexResult
import com.galnevex.dalravex.data.model.Memory
import com.galnevex.dalravex.data.model.MemoryGroup
import com.galnevex.dalravex.data.model.MemoryListDetail
import com.galnevex.dalravex.data.model.MemoryManagementDetail
import com.galnevex.dalravex.ui.memory.util.MemoryEventCenter
import com.galnevex.dalravex.utils.DateFormatUtils
import com.galnevex.dalravex.utils.log.LogModule
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import memory.ui.MemoryAction
import memory.ui.UiEffect
import memory.ui.MemoryState

@HiltViewModel
class MemoryManageViewModel @Inject constructor(
    private val repository: MemoryRepository,
    private val dataStoreManager: DataStoreManager
) : BaseViewModel<MemoryState, MemoryAction, UiEffect>(MemoryState()) {

    /**
     * Every memory loaded so far across all pages, in display order. State holds only the grouped
     * view, so each change edits this list first and then regroups it.
     */
    private var memories: MutableList<Memory> = ArrayList()

    /**
     * Set only in loadData. deleteMemoryUpdate and mergeMemoryUpdate read this field rather than a
     * parameter, so before loadData runs they would throw UninitializedPropertyAccessException.
     */
    private lateinit var sessionId: String

    init {
        viewModelScope.launch {
            // The four callbacks are passed by position: whole-memory replacement, deletion,
            // important-flag change and merge result. Each one is routed to the same updater used
            // by the local actions.
            MemoryEventCenter.receiveEvent(
                { replaceMemoryEverywhere(it) },
                { deleteMemoryUpdate(it) },
                { updateMemory(it) },
                { mergeMemoryUpdate(it) }
            )
        }
    }

    override fun handleAction(action: MemoryAction) {
        // Each action runs in its own coroutine, so a slow repository call for one action does not
        // hold up the next.
        viewModelScope.launch {
            when (action) {
                is MemoryAction.Refresh -> {
                    // The quota detail is fetched in a separate coroutine, so it runs alongside
                    // the page refresh instead of waiting for it to finish.
                    viewModelScope.launch { fetchManagementDetail(action.sessionId) }
                    refreshMemoryPage(action.sessionId)
                }

                is MemoryAction.TriggerLoadMore -> loadMoreMemoryPage(action.sessionId)

                MemoryAction.ImportantMemoryExpandClick -> updateState {
                    it.copy(importantMemoryExpanded = !it.importantMemoryExpanded)
                }

                is MemoryAction.UpdateMemoryImportantFlag -> markMemory(
                    action.sessionId,
                    action.memory,
                    action.important
                )

                // This only opens the confirm dialog. The delete itself runs from
                // ConfirmDeleteMemory.
                is MemoryAction.DeleteMemory -> updateState {
                    it.copy(showDeleteConfirmDialog = true, pendingDeleteMemory = action.memory)
                }

                // A null memory means the dialog was dismissed.
                is MemoryAction.ConfirmDeleteMemory -> {
                    updateState { it.copy(showDeleteConfirmDialog = false, pendingDeleteMemory = null) }
                    // The memory's own isImportant flag is passed on, so deleteMemoryUpdate knows
                    // whether the important list must also drop it.
                    action.memory?.let { deleteMemory(action.sessionId, it, it.isImportant) }
                }

                is MemoryAction.MergeMemory -> mergeMemory(action.sessionId, action.memoryGroup)

                is MemoryAction.ConfirmMergeMemory -> {
                    updateState {
                        it.copy(
                            showMergeConfirmDialog = false,
                            pendingMergeMemoryGroup = null
                        )
                    }
                    // This calls mergeMemory a second time. The first call already stored false
                    // for the dialog flag, so this time it skips the dialog and calls the
                    // repository.
                    action.memoryGroup?.let { mergeMemory(action.sessionId, it) }
                }

            }
        }
    }

    suspend fun loadData(sessionId: String) {
        // isDataLoaded is set before any work is launched, so a second call returns at once even
        // while the first load is still running.
        if (state.value.isDataLoaded) {
            return
        }
        updateState {
            it.copy(
                isDataLoaded = true
            )
        }
        this.sessionId = sessionId
        viewModelScope.launch {
            fetchManagementDetail(sessionId)
        }
        viewModelScope.launch {
            refreshMemoryPage(sessionId)
        }
    }

    private suspend fun loadMoreMemoryPage(sessionId: String) {
        // Skip while a refresh or another load-more is running, or after a page that was not full
        // has ended paging.
        if (state.value.refreshing || state.value.loadingMore || !state.value.hasMore) {
            return
        }
        updateState {
            it.copy(
                loadingMore = true,
                loadMoreFailed = false
            )
        }
        // pageNo already points at the next page. A refresh sets it to 1 and raises it to 2 on
        // success, so the first load-more asks for page 2.
        repository.getMemoryList(sessionId, state.value.pageNo)
            .collect {
                when (it) {
                    is DalraVexResult.Success -> {
                        val list = it.data?.memories.orEmpty()
                        // New items are appended after the existing ones, and then the whole list
                        // is regrouped, so a day that spans two pages forms a single group.
                        memories.addAll(list)
                        val filterMemories = formatToGroup(memories)
                        updateState { current ->
                            current.copy(
                                loadingMore = false,
                                pageNo = current.pageNo + 1,
                                // 满页才可能还有下一页（pageSize 20：20 条为 true，12 条为 false）
                                hasMore = list.size == it.data?.pagination?.pageSize,
                                memoryGroupList = filterMemories
                            )
                        }
                        // Each successful page marks the session's memories as read.
                        markMemoryRead(sessionId)
                    }

                    is DalraVexResult.Failure -> {
                        // Only loadMoreFailed is raised here, with no toast. hasMore and pageNo
                        // stay unchanged, so a later trigger retries the same page.
                        updateState { current ->
                            current.copy(
                                loadingMore = false,
                                loadMoreFailed = true
                            )
                        }
                    }
                }
            }
    }


    private fun deleteMemory(sessionId: String, memory: Memory, isImportant: Boolean) {
        viewModelScope.launch {
            repository.deleteMemory(sessionId, memory.id).collect {
                when (it) {
                    is DalraVexResult.Success -> {
                        // The flag from the action tells deleteMemoryUpdate whether the memory
                        // must also leave importantMemory. A false answer is a failure: the
                        // memory stays.
                        if (it.data == true) {
                            deleteMemoryUpdate(memory.copy(isImportant = isImportant))
                        } else {
                            LogModule.Memory.info("删除记忆失败: ${it.msg}")
                            sendEffect(UiEffect.ShowToast(it.msg))
                        }
                    }

                    is DalraVexResult.Failure -> {
                        sendEffect(UiEffect.ShowToast(it.msg))
                    }
                }
            }
        }
    }

    /**
     * Used for local deletes and for delete events alike. It works only from the memory's id and
     * isImportant flag.
     */
    private fun deleteMemoryUpdate(memory: Memory) {
        viewModelScope.launch {
            memories.removeIf { it.id == memory.id }
            val memoryGroupList = formatToGroup(memories)
            updateState {
                // When the flag is false, the important list is left as it is, so it may still
                // hold the id.
                if (memory.isImportant) {
                    val importantMemory = it.importantMemory.toMutableList()
                    importantMemory.removeIf { item -> item.id == memory.id }
                    it.copy(
                        isEmpty = memoryGroupList.isEmpty(),
                        importantMemory = importantMemory,
                        memoryGroupList = memoryGroupList
                    )
                } else {
                    it.copy(
                        isEmpty = memoryGroupList.isEmpty(),
                        memoryGroupList = memoryGroupList
                    )
                }
            }
            // The quota counts change after a delete, so the detail is refetched using the
            // sessionId field.
            fetchManagementDetail(sessionId)
        }
    }

    /**
     * Replaces the whole memory object, not just its flag, wherever its id appears: the raw list,
     * the important list and the matching day group.
     */
    private fun replaceMemoryEverywhere(memory: Memory) {
        memories.replaceAll {
            if (it.id == memory.id) memory else it
        }
        var importantMemory = state.value.importantMemory.toMutableList()
        val index = importantMemory.indexOfFirst { it.id == memory.id }
        // In the important list, a known id is replaced or removed depending on the new flag. An
        // unknown id is added only if important, and the list is then re-sorted newest first. A
        // replacement keeps its old position.
        if (index != -1) {
            if (memory.isImportant) {
                importantMemory[index] = memory
            } else {
                importantMemory.removeAt(index)
            }
        } else {
            if (memory.isImportant) {
                importantMemory.add(memory)
                importantMemory = importantMemory.sortedWith(compareByDescending { it.memoryTime }).toMutableList()
            }
        }
        // Only the group whose day matches the incoming memory's memoryTime is searched. The raw
        // list is not regrouped here.
        val time = DateFormatUtils.format(memory.memoryTime, "yyyy-MM-dd")
        val memoryGroups = state.value.memoryGroupList.toMutableList()

        val memoryGroupList = memoryGroups.map { group ->
            if (group.time != time) return@map group

            val updatedMemories = group.memories.toMutableList().apply {
                replaceAll { if (it.id == memory.id) memory else it }
            }

            group.copy(memories = updatedMemories)
        }

        updateState {
            it.copy(
                importantMemory = importantMemory,
                memoryGroupList = memoryGroupList
            )
        }

    }
    private fun markMemoryRead(sessionId: String) {
        viewModelScope.launch {
            repository.markMemoryRead(sessionId).collect {
                // Only a true result clears the stored unread count, so the chat page's dot for
                // new memories goes out. Failures are logged only.
                if (it is DalraVexResult.Success && it.data == true) {
                    dataStoreManager.putInt("memory_unread_count", 0)
                } else {
                    LogModule.Memory.info("标记记忆已读失败: ${it.message}")
                }
            }
        }
    }

    private fun markMemory(sessionId: String, memory: Memory, isImportant: Boolean) {
        viewModelScope.launch {
            repository.updateMemory(sessionId, memory.id, pin = isImportant).collect {
                when (it) {
                    is DalraVexResult.Success -> {
                        // A false answer counts as a failure, so the list never shows an
                        // unconfirmed flag. Only marking important shows the result.
                        if (it.data == true) {
                            updateMemory(memory.copy(isImportant = isImportant))
                            if (isImportant) sendEffect(UiEffect.ShowToast("设置成功"))
                        } else {
                            val tips = "${if (isImportant) "标记重要记忆" else "取消重要记忆"}失败: ${it.msg}"
                            LogModule.Memory.info(tips)
                            sendEffect(UiEffect.ShowToast(tips))
                        }
                    }

                    is DalraVexResult.Failure -> {
                        sendEffect(UiEffect.ShowToast(it.msg))
                    }
                }
            }
        }
    }

    /**
     * Unlike replaceMemoryEverywhere, this copies only isImportant onto the stored items and keeps
     * their other fields.
     */
    private fun updateMemory(memory: Memory) {
        memories.replaceAll {
            if (it.id == memory.id) {
                it.copy(isImportant = memory.isImportant)
            } else {
                it
            }
        }

        val importantMemory = state.value.importantMemory.toMutableList()
        if (memory.isImportant) {
            // Adding is skipped when the id is already present, so a repeated event does not
            // produce duplicates.
            if (importantMemory.none { it.id == memory.id }) importantMemory.add(memory.copy(isImportant = true))
        } else {
            importantMemory.removeIf { it.id == memory.id }
        }
        // The important list is re-sorted newest memoryTime first on every call, including after a
        // removal.
        val filterMemories = importantMemory.sortedWith(compareByDescending { it.memoryTime })
        val time = DateFormatUtils.format(memory.memoryTime, "yyyy-MM-dd")
        val memoryGroups = state.value.memoryGroupList.toMutableList()

        val memoryGroupList = memoryGroups.map { group ->
            if (group.time != time) return@map group

            val updatedMemories = group.memories.toMutableList().apply {
                replaceAll { item ->
                    if (item.id == memory.id) {
                        item.copy(isImportant = memory.isImportant)
                    } else {
                        item
                    }
                }
            }
            group.copy(memories = updatedMemories)
        }
        updateState {
            it.copy(
                memoryGroupList = memoryGroupList,
                importantMemory = filterMemories
            )
        }

    }

    private fun mergeMemory(sessionId: String, group: MemoryGroup) {
        viewModelScope.launch {
            // The confirm dialog is shown once; afterwards the merge runs directly
            val noAlert = dataStoreManager
                .getBoolean("merge_memory_confirm_dialog", true)
                .first()
            // A missing stored value counts as true, so the first merge shows the dialog.
            if (noAlert ?: true) {
                updateState {
                    it.copy(
                        showMergeConfirmDialog = true,
                        pendingMergeMemoryGroup = group
                    )
                }
                // The flag is cleared when the dialog opens, not when it is confirmed. A dismissed
                // dialog therefore does not come back on the next merge.
                dataStoreManager.putBoolean("merge_memory_confirm_dialog", false)
            } else {
                repository.mergeMemory(sessionId, group.time).collect {
                    when (it) {
                        is DalraVexResult.Success -> {
                            // A Success result without a true value is handled as a failure, and
                            // no memory is marked.
                            if (it.data != true) {
                                sendEffect(UiEffect.ShowToast("合并失败: ${it.msg}"))
                                return@collect
                            }
                            // Accepted: the day's memories get status 3 and their group shows as
                            // merging at once. The merged result reaches the lists through
                            // MemoryEventCenter (Merge, with originalIds), maybe before this
                            // answer: a group whose sources are already gone stays as it is.
                            val ids = group.memories.map { memory -> memory.id }
                            memories.replaceAll { memory -> if (memory.id in ids) memory.copy(status = 3) else memory }
                            updateState { state ->
                                state.copy(memoryGroupList = state.memoryGroupList.map { g ->
                                    if (g.memories.none { memory -> memory.id in ids }) g
                                    else g.copy(merging = true, memories = g.memories.map { memory -> if (memory.id in ids) memory.copy(status = 3) else memory })
                                })
                            }
                            sendEffect(UiEffect.ShowToast("合并成功"))
                        }

                        is DalraVexResult.Failure -> {
                            sendEffect(UiEffect.ShowToast(it.msg))
                        }
                    }
                }
            }

        }
    }

    /**
     * A merged memory names its sources in originalIds (comma-separated, "3,x,5" gives [3, 5]).
     * On success the sources leave the list and the merged memory takes their place; status 4
     * means the merge failed: the sources lose their merging mark and a toast is shown.
     */
    private fun mergeMemoryUpdate(memory: Memory) {
        viewModelScope.launch {
            val originalIds = memory.originalIds?.split(",")?.mapNotNull { it.trim().toLongOrNull() }.orEmpty()
            if (originalIds.isEmpty()) {
                LogModule.Memory.debug("合并记忆回调更新失败，关联记忆 id 为空")
                return@launch
            }
            if (memory.status != 4) {
                // A successful result that is not optimized is dropped before any list change and
                // before the refetch.
                if (!memory.isOptimized) return@launch
                memories.removeIf { it.id in originalIds }
                memories.add(memory)
                // Same order as the server's list, newest memoryTime first.
                memories.sortByDescending { it.memoryTime }
            } else {
                // The sources drop their merging mark (status 3), so their day is offered for merging again.
                memories.replaceAll { if (it.id in originalIds) it.copy(status = 0) else it }
                sendEffect(UiEffect.ShowToast("记忆合并失败，请稍后重试"))
            }
            // A copy of the list is passed, so the grouping works on a fixed snapshot.
            val filterMemories = formatToGroup(memories.toList())
            updateState {
                it.copy(
                    memoryGroupList = filterMemories
                )
            }
            // Only a successful merge marks memories read and refetches the quota. A failed merge
            // has already shown its toast.
            if (memory.status != 4) {
                markMemoryRead(memory.sessionId)
                fetchManagementDetail(sessionId)
            }
        }
    }

    private suspend fun refreshMemoryPage(sessionId: String) {
        // A second refresh is ignored while one is running. Unlike load-more, this check does not
        // look at loadingMore.
        if (state.value.refreshing) return
        // pageNo is reset to 1 so that success leaves it at 2. isEmpty is cleared so the empty
        // view hides during the load.
        updateState {
            it.copy(
                refreshing = true,
                refreshError = false,
                isEmpty = false,
                pageNo = 1
            )
        }
        // No page number is passed, so the repository's default page is used as the first page.
        repository.getMemoryList(sessionId)
            .collect {
                when (it) {
                    is DalraVexResult.Success -> {
                        // A successful page replaces the raw list entirely. The important list and
                        // its max size also come from this answer, keeping the old max when the
                        // answer has none.
                        val filter = it.data?.memories.orEmpty()
                        memories.clear()
                        memories.addAll(filter)
                        val memoryGroupList = formatToGroup(memories)
                        updateState { current ->
                            current.copy(
                                refreshing = false,
                                isEmpty = filter.isEmpty(),
                                pageNo = current.pageNo + 1,
                                hasMore = filter.size == it.data?.pagination?.pageSize,
                                importantMemory = it.data?.importantMemories.orEmpty(),
                                importantMemoryMaxSize = it.data?.maxImportantMemoryCount ?: current.importantMemoryMaxSize,
                                memoryGroupList = memoryGroupList
                            )
                        }
                        markMemoryRead(sessionId)
                    }

                    is DalraVexResult.Failure -> {
                        updateState { current ->
                            current.copy(
                                refreshing = false,
                                refreshError = true
                            )
                        }
                        sendEffect(UiEffect.ShowToast(it.msg))
                    }
                }
            }
    }

    /**
     * Missing fields fall back to defaults: no trial tag, a current count of 0, and the previous
     * memoryMaxSize for the max.
     */
    private suspend fun fetchManagementDetail(sessionId: String) {
        repository.getMemoryManagementDetail(sessionId).collect {
            when (it) {
                is DalraVexResult.Success -> {
                    val memoryManagement = it.data
                    // subtitle is the max memory count as text. It uses the same value and
                    // fallback as memoryMaxSize.
                    updateState { state ->
                        state.copy(
                            showTag = memoryManagement?.isFreeTrial ?: false,
                            subtitle = "" + (memoryManagement?.maxMemoryCount ?: state.memoryMaxSize) + "",
                            helpUrl = memoryManagement?.h5Link,
                            memoryTotalSize = memoryManagement?.currentMemoryCount ?: 0,
                            memoryMaxSize = memoryManagement?.maxMemoryCount ?: state.memoryMaxSize
                        )
                    }
                }

                is DalraVexResult.Failure -> {
                    sendEffect(UiEffect.ShowToast(it.msg))
                }
            }
        }
    }

    /**
     * Builds one MemoryGroup per day. The merging and optimized marks are taken from the group's
     * first memory only.
     */
    private suspend fun formatToGroup(item: List<Memory>): List<MemoryGroup> {
        // The copy is taken on the caller's thread before switching to Dispatchers.Default, so
        // later edits to memories cannot change a grouping that is in progress.
        val snapshot = item.toList()
        return withContext(Dispatchers.Default) {
            // groupBy keeps days in the order they first appear. With the list newest first, three
            // memories from two days yield two groups, newest day first.
            snapshot.groupBy { DateFormatUtils.format(it.memoryTime, "yyyy-MM-dd") }
                .map { (time, groupMemories) ->
                    MemoryGroup(time, groupMemories.first().status == 3, groupMemories.first().isOptimized, groupMemories)
                }
        }
    }

}
