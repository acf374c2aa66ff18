/*
 * Holds one page of content search results as a serializable model.
 */
package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Defaults let absent fields decode as an empty first page of size 20.
 */
@Serializable
@Keep
data class ContentSearchResponse(
    val contentRecommendInfoList: List<ContentRecommendInfo> = emptyList(),
    val pageNo: Int = 1,
    val pageSize: Int = 20,
    val total: Int = 0
)
