package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 通用分页返回的 data 结构
 */
@Serializable
data class PageResponse<T>(
    val list: List<T>,
    val total: Int,
    val page: Int,
    val pageSize: Int
)
