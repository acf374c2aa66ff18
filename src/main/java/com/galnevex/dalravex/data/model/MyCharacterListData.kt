package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 我的角色列表返回 data 结构
 */
@Serializable
data class MyCharacterListData(
    val pagination: Pagination,
    val characterList: List<MyCharacterInfo>? = emptyList(),
    val creationCenterUrl: String,
    val maxPinCount: Int,
    val currentPinCount: Int
)
