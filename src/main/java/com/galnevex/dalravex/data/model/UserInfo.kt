/*
 * Serializable user profile where only userId is required; every other field has a default, mostly
 * null, so input lacking those keys still decodes.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserInfo(
    val userId: Long,
    val nickname: String? = null,
    val avatar: String? = null,
    val token: String? = null,
    val gender: Int? = 0,
    val balance: String? = null,
    val bannerInfoVoList: List<UserBannerInfo>? = null,
    val inviteResultMsg: String? = null,
    val taskLinkUrl: String? = null
)
