package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 内容推荐响应包装
 * contentRecommendInfoList / pageNo / pageSize / total
 */
@Serializable
data class ContentRecommendResponse(
    val contentRecommendInfoList: List<ContentRecommendInfo>,
    val pageNo: Int,
    val pageSize: Int,
    val total: Int,
)
