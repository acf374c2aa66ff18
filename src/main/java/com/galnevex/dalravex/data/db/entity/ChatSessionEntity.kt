package com.galnevex.dalravex.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 会话表实体（每个最近消息会话一行）
 */
@Entity(tableName = "chat_sessions")
data class ChatSessionEntity(
    @PrimaryKey
    //聊天列表接口返回的字段经过封装后的稳定 ID
    val sessionId: String,
    // 登录用户 id
    val loginUid: Long,
    val characterId: Long,
    val createTime: Long,
    val unreadCount: Int,
    val sessionType: Int,
    val latestMessageId: Long? = null,
    // 列表最新消息摘要
    val latestMessageContent: String? = null,
    // 列表最新消息时间
    val latestMessageSendTime: Long? = null,

    // 列表最新消息类型/子类型
    val latestMessageType: Int? = null,
    val latestMessageSubtype: Int? = null,
    //本地消息增量缓存水位
    val lastSyncedMsgId: Long? = null
)
