package com.galnevex.dalravex.data.model

import annotations.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * 作者信息数据模型
 */
@Serializable
@KeepAnnotation
data class AuthorInfo(
    val nickname: String,
    val avatar: String? = ""
)
