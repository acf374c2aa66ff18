package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 周榜信息
 *
 * @param authorName 角色作者
 * @param chatCount 聊天数
 * @param desc 描述
 * @param id 本周id
 * @param imageUrl 角色图像
 * @param roleName 角色名称
 * @param tagList 角色标签列表
 * @param rankTagUrl 角色排行榜标签url（nullable）
 */
@Serializable
data class WeeklyContentInfo(
    val authorName: String? = null,
    val chatCount: Int? = null,
    val desc: String? = null,
    val id: Long? = null,
    val imageUrl: String? = null,
    val roleName: String? = null,
    val tagList: List<String>? = null,
    val rankTagUrl: String? = null,
)
