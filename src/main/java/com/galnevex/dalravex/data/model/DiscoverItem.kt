/*
 * Models the two kinds of row in the discover list, a content card and a banner carousel. The
 * sealed base gives both an id, so list code can read id from any row without casting.
 */
package com.galnevex.dalravex.data.model

/**
 * 发现页列表条目：内容卡片或轮播图条目。
 */
sealed class DiscoverItem {
    abstract val id: String

    /**
     * authorName and chatCount are nullable and rankTagUrl defaults to null, so a card may lack
     * any of the three.
     */
    data class ContentItem(
        override val id: String,
        val imageUrl: String,
        val roleName: String,
        val desc: String,
        val tagList: List<String>,
        val authorName: String?,
        val chatCount: Int?,
        val rankTagUrl: String? = null
    ) : DiscoverItem()

    data class BannerListItem(
        override val id: String,
        val bannerItems: List<BannerEntry>,
        val roleName: String,
        val imageRatio: Float
    ) : DiscoverItem()
}

/**
 * 轮播图中的一张图片及其跳转链接。
 */
data class BannerEntry(
    val imageUrl: String,
    val linkUrl: String,
    val roleName: String
)
