package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 访客角色列表请求数据（通过用户ID获取）
 */
@Serializable
@Keep
data class VisitorCharacterListRequest(
    val userId: Long,
    val pageNo: Int = 1,
    val pageSize: Int = 18
)
