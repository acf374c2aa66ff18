/*
 * Holds one chat message as an immutable, kotlinx-serializable data class carrying request, server
 * and client ids, sender and direction codes, read and upvote flags, and both a status and a local
 * status. print gives the generated toString of a copy whose long content is trimmed, so logs stay
 * short. The companion's create builds a read, pending message from five values and leaves every
 * other field at its default.
 */
package com.galnevex.dalravex.pubsub.model.bean

import kotlinx.serialization.Serializable

/**
 * 消息实体类
 */
@Serializable
data class ChatMessage(
    val requestId: Long = 0,         // 本地请求-id
    val msgId: Long = 0,             // 服务端消息id
    val localMsgId: Long = 0,        // 客户端消息 ID

    val userId: Long,                // 用户 ID
    val characterId: Long = 0,       // 角色 ID
    val sessionId: String,           // 会话ID
    val content: String,             // 消息内容
    val sendTime: Long,              // 发送时间（毫秒时间戳）
    val isRead: Boolean = false,     // 是否已读
    val upvote: Boolean = false,     // 是否点赞
    val respond: Boolean = false,    // 是否响应了 upvote
    val msgType: Int,                // 消息类型
    val msgSubtype: Int = 0,         // 消息子类型
    val direct: Int = 1,             // 消息方向
    val senderType: Int = 1,         // 发送者类型
    val relationId: Long? = null,    // 关联消息ID
    val status: MessageStatus = MessageStatus.NONE, // 消息状态
    val sourceType: Int = 0, // 消息内容来源
    val isStreaming: Int = 0, // 是否为流式消息
    val isExistMessageChunk: Boolean = false, // 是否存在消息块

    val localStatus: MessageLocalStatus = MessageLocalStatus.SENT,
    val showAiUpvote: Boolean = false // AI 消息是否显示点赞按钮
) {
    /**
     * 打印消息内容
     */
    fun print(): String {
        // The data-class toString lists every property, so only content differs from the full
        // form.
        return shrinkContentForPrint().toString()
    }

    /**
     * 打印时缩短 content 字段，要求内容长度大于 20 字符才缩短
     * 缩短为：内容前 10 字符 + "..." + 内容后 10 字符
     * 缩短后，其他字段保持不变
     */
    fun shrinkContentForPrint(): ChatMessage {
        // Content longer than 20 characters becomes its first 10, "...", and last 10; a
        // 30-character text prints as 23 characters.
        val newContent = if (content.length > 20) {
            val first10 = content.take(10)
            val last10 = content.takeLast(10)
            first10 + "..." + last10
        } else {
            // At 20 characters or fewer the same instance is returned and no copy is made.
            return this
        }
        // copy leaves this message unchanged and keeps all other fields as they are.
        return this.copy(
            content = newContent
        )
    }

    companion object {
        const val MESSAGE_NAME = "ChatMessage"

        /**
         * 创建一条本地消息（已读，localStatus 为 PENDING）
         */
        fun create(
            sessionId: String,
            localMsgId: Long,
            content: String,
            userId: Long,
            sendTime: Long,
        ): ChatMessage {
            // Fields not passed here, such as requestId, msgId and status, keep their defaults of
            // 0 and NONE.
            return ChatMessage(
                localMsgId = localMsgId,
                userId = userId,
                sessionId = sessionId,
                content = content,
                sendTime = sendTime,
                isRead = true,
                msgType = 1,
                direct = 0,
                senderType = 0,
                localStatus = MessageLocalStatus.PENDING
            )
        }
    }
}
