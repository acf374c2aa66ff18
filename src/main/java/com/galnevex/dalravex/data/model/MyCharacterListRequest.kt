package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 我的角色列表请求体
 */
@Serializable
data class MyCharacterListRequest(
    val pageNo: Int = 1,
    val pageSize: Int = 18
)
