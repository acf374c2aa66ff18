/*
 * Links the reply state of a chat message to the local status stored for it, and derives that
 * state from the server's MessageStatus.
 */
package com.galnevex.dalravex.pubsub.model.bean

/**
 * 消息回复状态，落库为 [localStatus]：
 * 发送中 → PENDING，已发送待回复/已完成 → SENT，流式完成 → READ，失败 → DELIVERED
 */
enum class ReplyStatus(val localStatus: MessageLocalStatus) {
    SENDING(MessageLocalStatus.PENDING),
    STREAMING(MessageLocalStatus.SENT),
    COMPLETED(MessageLocalStatus.SENT),
    FINISHED(MessageLocalStatus.READ),
    FAILED(MessageLocalStatus.DELIVERED)
}

/**
 * 根据服务端消息状态得到回复状态：处理中 → STREAMING，失败 → FAILED，其余 → COMPLETED
 */
fun ChatMessage.resolveReplyStatus(): ReplyStatus = when (status) {
    MessageStatus.PROCESSING -> ReplyStatus.STREAMING
    MessageStatus.FAILED -> ReplyStatus.FAILED
    else -> ReplyStatus.COMPLETED
}
