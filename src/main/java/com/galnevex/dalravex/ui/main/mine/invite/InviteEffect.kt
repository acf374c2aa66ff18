/*
 * Defines the invite screen's one-off effects: showing a message and copying an invite code.
 */
package com.galnevex.dalravex.ui.main.mine.invite

import com.galnevex.dalravex.architecture.UiEffect

/**
 * 邀请副作用
 */
sealed class InviteEffect : UiEffect {
    data class ShowMessage(val message: String) : InviteEffect()
    data class CopyCode(val code: String) : InviteEffect()
}
