/*
 * Describes one recommended content item; every field is nullable with a null default, so decoding
 * tolerates missing keys.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * Readers must null-check each value, lists included.
 */
@Serializable
data class ContentRecommendInfo(
    val authorName: String? = null, // 作者名
    val chatCount: Int? = null, // 聊天次数
    val desc: String? = null, // 内容描述
    val id: Long? = null, // 内容id
    val imageUrl: String? = null, // 图片url
    val roleName: String? = null, // 角色名
    val tagList: List<String>? = null, // 角色标签
    val bannerInfoList: List<UserBannerInfo>? = null, // banner列表
    val contentType: Int? = null // 内容类型
)
