/*
 * Immutable snapshot of the invite screen; the view model derives each new state with copy, so
 * unchanged fields carry over.
 */
package com.galnevex.dalravex.ui.main.mine.invite

import com.galnevex.dalravex.architecture.UiState
import com.galnevex.dalravex.data.model.InviteInfo

/**
 * 邀请UI状态
 * 定义邀请界面的状态
 */
data class InviteUiState(
    val isLoading: Boolean = false,
    val inviteInfo: InviteInfo? = null,
    val error: String? = null,
    val isInviteCodeCopied: Boolean = false
) : UiState {
    /**
     * Labels the output as State rather than with the class name.
     */
    override fun toString(): String =
        "State(isLoading=$isLoading, inviteInfo=$inviteInfo, error=$error, isInviteCodeCopied=$isInviteCodeCopied)"
}
