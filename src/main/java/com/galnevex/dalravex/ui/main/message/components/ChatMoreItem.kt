package com.galnevex.dalravex.ui.main.message.components

import annotations.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * Equality compares clickAction too, so otherwise identical items holding different lambda
 * instances are unequal.
 */
@Serializable
@KeepAnnotation
data class ChatMoreItem(
    val type: ChatMoreItemType,
    val unreadFlag: Boolean = false,
    val clickAction: () -> Unit,
)
