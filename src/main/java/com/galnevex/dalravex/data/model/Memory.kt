package com.galnevex.dalravex.data.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * 记忆
 */
@Serializable
@Keep
@Parcelize
data class Memory(
    val id: Long,

    /**
     * 记忆ID
     */
    val memoryId: String,

    /**
     * 用户ID
     */
    val userId: Long,

    /**
     * 角色ID
     */
    val characterId: Long,

    /**
     * 会话ID
     */
    val sessionId: String,

    /**
     * 记忆内容
     */
    val content: String,

    /**
     * 是否重要
     */
    val isImportant: Boolean = false,

    /**
     * 是否已优化
     */
    val isOptimized: Boolean = false,

    /**
     * 原始记忆ID
     */
    val originalIds: String? = null,

    /**
     * 记忆时间
     */
    val memoryTime: Long,

    /**
     * 来源类型
     */
    val sourceType: Int,

    /**
     * 状态
     */
    val status: Int,

    /**
     * 创建时间
     */
    val createTimestamp: Long,

    /**
     * 更新时间
     */
    val updateTimestamp: Long
) : Parcelable
