/*
 * Defines three fixed serializable menu entry kinds, each carrying a display name and an icon
 * resource id.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.annotation.Keep as KeepAnnotation
import com.galnevex.dalravex.AppResources
import kotlinx.serialization.Serializable

/**
 * Sealed with data-object cases, so each case is a singleton and a `when` over the type can be
 * exhaustive.
 */
@Serializable
@KeepAnnotation
sealed class ChatMoreItemType(val name: String, val iconRes: Int) {
    @Serializable
    @KeepAnnotation
    data object ChatManage : ChatMoreItemType("对话管理", AppResources.ic_chat_more_session_manage)

    @Serializable
    @KeepAnnotation
    data object MemoryManage : ChatMoreItemType("记忆管理", AppResources.ic_chat_more_memory_manage)

    @Serializable
    @KeepAnnotation
    data object NewChat : ChatMoreItemType("新开对话", AppResources.ic_chat_more_new_session)
}
