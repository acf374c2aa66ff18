package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

/**
 * 切换模型请求
 */
@Serializable
data class UpdateLLMModelRequest(
    val sessionId: String,
    val llmId: String,
)
