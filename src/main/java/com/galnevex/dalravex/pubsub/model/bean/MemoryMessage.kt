/*
 * Holds one memory record received as a serialized update, with defaults for the importance and
 * optimisation flags and the original ids. toMemory copies the record field for field into the
 * app's Memory model. isRead is the one field it leaves out, so read state is not carried into
 * Memory.
 */
package com.galnevex.dalravex.pubsub.model.bean

import androidx.annotation.Keep as KeepAnnotation
import com.galnevex.dalravex.data.model.Memory
import kotlinx.serialization.Serializable

/**
 * @description: 收到的记忆数据更新的数据模型
 */
@Serializable
@KeepAnnotation
data class MemoryMessage(
    val id: Long,
    val memoryId: String,          // 记忆唯一id
    val userId: Long,              // 所属用户id
    val characterId: Long,         // 所属角色id
    val sessionId: String,         // 所属会话id
    val content: String,           // 记忆内容
    val isImportant: Boolean = false, // 是否是重要记忆
    val isOptimized: Boolean = false, // 是否是经过优化的记忆
    val originalIds: String? = null,  // 如果是优化后的记忆，原始记忆ids
    val memoryTime: Long,          // 记忆时间
    val sourceType: Int,           // 来源类型
    val status: Int,               // 状态
    val isRead: Boolean,           // 是否已读
    val createTimestamp: Long,     // 创建时间
    val updateTimestamp: Long,     // 最后一次修改时间
) {
    companion object {
        /**
         * Fixed name for this message type, held on the companion so it can be read without an
         * instance.
         */
        const val MESSAGE_NAME = "MemoryMessage"
    }

    /**
     * Fields are passed through unchanged, with no type conversion.
     */
    fun toMemory() = Memory(
        id = id,
        memoryId = memoryId,
        userId = userId,
        characterId = characterId,
        sessionId = sessionId,
        content = content,
        isImportant = isImportant,
        isOptimized = isOptimized,
        originalIds = originalIds,
        memoryTime = memoryTime,
        sourceType = sourceType,
        status = status,
        createTimestamp = createTimestamp,
        updateTimestamp = updateTimestamp,
    )
}
