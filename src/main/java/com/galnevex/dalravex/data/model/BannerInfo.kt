package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * BannerInfo
 * +-------------
 * | Description: 横幅图片及其跳转链接
 * +-------------
 */
@Serializable
data class BannerInfo(
    val bannerImageUrl: String,
    val bannerLinkUrl: String
)
