package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 会话操作请求
 */
@Serializable
data class SessionManageOperationRequest(
    /**
     * 会话ID
     */
    val sessionId: String,

    /**
     * 操作类型
     */
    val operationType: Int,

    /**
     * 备注名称
     */
    val remarkName: String? = null
)
