/*
 * Binds a menu entry type to an unread flag and a click callback.
 */
package com.galnevex.dalravex.ui.main.message.components

import androidx.annotation.Keep as KeepAnnotation

@KeepAnnotation
data class ChatMoreItem(
    val type: ChatMoreItemType,
    val unreadFlag: Boolean = false,
    val clickAction: () -> Unit,
)
