package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 角色信息详情
 */
@Serializable
@Keep
data class RoleInfoDetail(
    val characterId: Long,              // 角色ID
    val nickname: String = "",          // 角色名称
    val gender: Int = 0,                // 性别
    val imageUrl: String = "",          // 封面图URL
    val avatar: String = "",            // 头像URL
    val description: String = "",       // 简介
    val briefIntro: String = "",        // 简要介绍
    val tags: List<String> = emptyList(), // 标签列表
    val roleSetting: String = "",       // 角色设定
    val supplementarySetting: String = "", // 补充设定
    val sceneSetting: String = "",      // 场景设定
    val loreBooks: String = "",         // 世界设定数据
    val firstMessage: String = "",      // 角色第一条消息
    val examplesMessage: String = "",   // 示例对话
    val outputStyleExample: String = "", // 输出示例
    val userId: Long = 0L,              // 创建用户ID
    val createType: Int = 0,            // 创建类型
    val createUserName: String = "",    // 创建者用户名称
    val qualityScore: Int = 0,          // 角色质量评分
    val author: String = "",            // 作者
    val authorAvatar: String = "",       // 作者头像
    val adminUserId: Int = 0,           // 管理员ID
    val createdAt: Long = 0L,           // 创建时间戳
    val updatedAt: Long = 0L,           // 更新时间戳
    val chatCount: Int = 0,             // 聊天次数
    val contentType: Int = 0,           // 内容类型
    val llmInfo: LLMInfo? = null,       // 模型信息
    val status: Int = 0,                // 状态
    val authorUid: Long = 0L            // 作者UID
)
