package com.galnevex.dalravex.pubsub.model.bean

import kotlinx.serialization.Serializable
import androidx.annotation.Keep as KeepAnnotation

/**
 * 聊天会话记录项。
 */
@Serializable
@KeepAnnotation
data class ChatSession(
    val sessionId: String,
    val characterId: Long,
    val createTime: Long,
    val unreadCount: Int,
    val sessionType: Int,
    val latestMessage: ChatMessage? = null,
    val sourceType: Int = 0,
    val characterName: String = "",
    val characterAvatarUrl: String = "",
    val isPrivate: Boolean = false
)
