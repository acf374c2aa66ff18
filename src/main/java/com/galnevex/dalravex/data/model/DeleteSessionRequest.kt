package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 删除对话请求
 */
@Serializable
data class DeleteSessionRequest(
    val sessionId: String
)
