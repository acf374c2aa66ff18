package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 访客角色列表数据
 */
@Serializable
@Keep
data class VisitorCharacterListData(
    val pagination: Pagination,
    val characterList: List<MyCharacterInfo>? = emptyList(),
    val authorInfo: AuthorInfo,
    val maxPinCount: Int,
    val currentPinCount: Int
)
