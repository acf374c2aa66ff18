/*
 * Immutable UI state for the share screen, passed around as a UiState.
 */
package com.galnevex.dalravex.ui.share

import com.galnevex.dalravex.architecture.UiState

// UI层状态数据

data class ShareState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val shareItems: List<ShareItem> = emptyList(),
    // 分享内容响应
    val shareContentResponse: com.galnevex.dalravex.data.model.ShareContentResponse? = null
) : UiState {

    /**
     * Labels itself State, not ShareState, and lists all four fields.
     */
    override fun toString(): String =
        "State(isLoading=$isLoading, error=$error, shareItems=$shareItems, shareContentResponse=$shareContentResponse)"
}
