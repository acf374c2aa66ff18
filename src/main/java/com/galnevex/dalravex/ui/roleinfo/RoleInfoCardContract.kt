/*
 * Contract of the role info card screen. The state is one immutable snapshot whose defaults (empty
 * strings, zero counts, null llmInfo, all flags false) describe a card with nothing loaded yet.
 * Intents carry user actions. Effects carry one-off results the screen acts on once, such as an
 * error message or a chat session to open.
 */
package com.galnevex.dalravex.ui.roleinfo

import androidx.compose.ui.text.AnnotatedString
import com.galnevex.dalravex.architecture.UiEffect
import com.galnevex.dalravex.architecture.UiIntent
import com.galnevex.dalravex.architecture.UiState

/**
 * 角色卡片页状态。showShareDialog 控制分享弹窗
 */
data class RoleInfoCardState(
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val isPrivate: Boolean = false,
    val isOffline: Boolean = false,
    val imageUrl: String = "",
    val nickname: String = "",
    val author: String = "",
    val authorAvatar: String = "",
    val authorUid: Long = 0L,
    val chatCount: Int = 0,
    val tags: List<String> = emptyList(),
    val description: String = "",
    val firstMessage: String = "",
    val llmInfo: AnnotatedString? = null,
    val showShareDialog: Boolean = false,
    val hasEssence: Boolean = false
) : UiState

sealed class RoleInfoCardIntent : UiIntent {
    /** 打开或关闭分享弹窗 */
    data class SetStartChatIntent(val showStartChat: Boolean) : RoleInfoCardIntent()

    /**
     * This intent carries only the character id; everything else about the card stays in the
     * state.
     */
    data class StartChatIntent(val characterId: Long) : RoleInfoCardIntent()

    /** 点击作者头像或名字 */
    data object StartChatClickIntent : RoleInfoCardIntent()
}

sealed class RoleInfoCardEffect : UiEffect {
    data class ShowError(val message: String) : RoleInfoCardEffect()

    /**
     * This effect bundles what is needed to open a chat in one event: the session id, the
     * character id it belongs to, and the newSession flag.
     */
    data class ChatReady(val sessionId: String, val characterId: Long, val newSession: Boolean) : RoleInfoCardEffect()

    /** 打开作者主页 */
    data class NavigateToChat(val authorUid: Long) : RoleInfoCardEffect()

    /** 作者就是当前用户：切到"我的"页 */
    data object ChatNavigationIdle : RoleInfoCardEffect()
}
