package com.galnevex.dalravex.pubsub.model.bean

import kotlinx.serialization.Serializable
import androidx.annotation.Keep as KeepAnnotation

/**
 * 消息中具体的片段内容
 */
@Serializable
@KeepAnnotation
data class ChatMessageChunk(
    val msgId: Long = 0L,

    /** sessionId 会话id */
    val sessionId: String,

    /** userId 用户id */
    val userId: Long,

    /** characterId AI角色id */
    val characterId: Long = 0L,

    /** chunkIndex 消息片段序号 */
    val chunkIndex: Int,

    /** status 消息状态 */
    val status: Int = 0,

    /** isLast 是否是最后一条消息分片 */
    val isLast: Boolean = false,

    val content: String,

    /** relationId 关联id */
    val relationId: Long? = null,

    /** sourceType 消息类型 */
    val sourceType: Int = 0,

    val createTime: Long
) {
    /**
     * The kotlinx.serialization plugin adds serializer() to this empty companion, and it gives
     * extension functions a ChatMessageChunk.Companion receiver.
     */
    companion object
}
