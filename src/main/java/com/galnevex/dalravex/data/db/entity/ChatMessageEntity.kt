package com.galnevex.dalravex.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 消息表实体
 */
@Entity(tableName = "chat_messages")
data class ChatMessageEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    // 登录用户 id
    val loginUid: Long,
    // 接口返回的 requestId
    val requestId: Long? = null,
    // 服务端返回的 msgId
    val msgId: Long? = null,
    // 客户端生成 id
    val localMsgId: Long? = null,
    // 消息发送者 userId
    val userId: Long,
    // 目标侧 userId
    val characterId: Long,
    // 聊天会话 id
    val sessionId: String,
    val content: String, // 消息内容
    val sendTime: Long, // 发送时间戳（毫秒）
    val isRead: Boolean, // 是否已读
    val upvote: Boolean,// 是否点赞
    val respond: Boolean,// 是否回复
    val msgType: Int, // 消息类型
    val msgSubtype: Int, // 消息子类型
    val direct: Int, // 消息方向
    val senderType: Int, // 消息发送方 1：角色 2：用户
    // 内部 relationId
    val relationId: Long? = null,
    // 0: success, 1: withdraw, 2: upvote
    val status: Int = 0,
    val isStreaming: Int = 0,//是否流式消息 0:非流 1:流式 2:流式完成
    // 本地消息状态
    // 1完成态(success),0中间态（pending/failed）
    val localStatus: Int = 1,
    // 是否展示AI引言
    val showAiUpvote: Boolean = false
)
