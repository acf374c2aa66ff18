package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 会话板块模型
 */
@Serializable
data class SessionManageModel(
    /**
     * 会话ID
     * API字段: sessionId
     */
    val sessionId: String,

    /**
     * 备注名称
     * API字段: remarkName
     */
    val remarkName: String? = null,

    /**
     * 内容预览
     * API字段: contentPreview
     */
    val contentPreview: String,

    /**
     * 发送时间
     * API字段: sendTime
     */
    val sendTime: Long,

    /**
     * 对话数量
     * API字段: dialogueCount
     */
    val dialogueCount: Int,

    /**
     * 会话状态
     * API字段: status
     */
    val status: Int = 0,

    /**
     * 会话所属智能体ID
     * API字段：characterId
     */
    val characterId : Long = 0,

    /**
     * 会话所属智能体名称
     * API字段：characterName
     */
    val characterName : String="",

    /**
     * 智能体头像地址
     * API字段：characterAvatar
     */
    val characterAvatar : String="",

    /**
     * 是否置顶
     */
    val isPinned: Boolean = false
)
