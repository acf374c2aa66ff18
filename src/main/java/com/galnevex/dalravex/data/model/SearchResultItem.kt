package com.galnevex.dalravex.data.model

/**
 * 搜索结果中的一个角色
 */
data class SearchResultItem(
    val id: String,
    val name: String,
    val description: String,
    val avatar: String?,
    val authorName: String,
    val userCount: Int,
    val tagList: List<String>
)
