package com.galnevex.dalravex.data.search.source.local

import kotlinx.serialization.Serializable

/**
 * 搜索历史数据类
 */
@Serializable
data class SearchHistoryData(
    val queries: List<String> = emptyList()
)
