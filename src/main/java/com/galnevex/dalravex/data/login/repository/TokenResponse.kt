package com.galnevex.dalravex.data.login.repository

import kotlinx.serialization.Serializable

/**
 * Token响应数据类
 */
@Serializable
data class TokenResponse(
    val token: String,
    val expireTime: Long
)
