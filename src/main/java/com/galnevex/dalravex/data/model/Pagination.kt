package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 分页信息：当前页、每页条数、总条数。
 */
@Serializable
@Keep
data class Pagination(
    val page: Int = 1,
    val pageSize: Int = 0,
    val total: Int = 0
)
