package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 未读记忆数
 */
@Serializable
@Keep
data class QueryUnreadMemory(
    val unreadCount: Int = 0
)
