package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 作者信息数据模型
 */
@Serializable
@Keep
data class AuthorInfo(
    val nickname: String,
    val avatar: String? = ""
)
