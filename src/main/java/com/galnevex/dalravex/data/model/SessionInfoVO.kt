package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 会话管理列表中的一个会话
 */
@Serializable
@Keep
data class SessionInfoVO(
    val sessionId: String,
    val comment: String? = null,
    val latestMessage: LatestMessageVO? = null,
    val messageCount: Int = 0,
    val isActive: Boolean = false,
    val characterId: Long = 0,
    val isPinned: Boolean = false
)
