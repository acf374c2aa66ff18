package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 用户 Banner 信息
 */
@Serializable
data class UserBannerInfo(
    val bannerImageUrl: String,
    val bannerLinkUrl: String,
)
