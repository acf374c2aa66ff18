/*
 * Defines the memory detail screen's state, intents and effects. Deletion takes two steps: a
 * request that opens the confirmation dialog, then a confirm intent, with a success reported as an
 * effect.
 */
package com.galnevex.dalravex.ui.memory.detail

import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.data.model.Memory

/**
 * 记忆详情页状态：date 作为页面标题，relatedMemories 是合并前的原始记忆
 */
data class MemoryDetailUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isError: Boolean = false,
    val date: String = "",
    val memory: Memory? = null,
    val relatedMemories: List<Memory> = emptyList(),
    val showDeleteDialog: Boolean = false
) : UiState

sealed class MemoryDetailIntent : UiIntent {
    data class LoadDetail(val sessionId: String, val memoryId: Long) : MemoryDetailIntent()

    /** 只弹出删除确认框 */
    data class DeleteRequest(val sessionId: String) : MemoryDetailIntent()

    /** 确认框的结果：confirmed 为 false 时只关闭确认框 */
    data class DeleteConfirm(val sessionId: String, val confirmed: Boolean) : MemoryDetailIntent()

    /** 切换当前记忆的重要标记 */
    data class MarkImportant(val sessionId: String) : MemoryDetailIntent()
}

sealed class MemoryDetailEffect : UiEffect {
    data class ShowMessage(val message: String) : MemoryDetailEffect()

    /**
     * Carries no data; a receiver only learns that the delete finished.
     */
    data object DeleteSucceeded : MemoryDetailEffect()
}
