package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * AI 点赞组件开关的请求体
 */
@Serializable
@Keep
data class AiUpvoteConfigRequest(val enabled: Boolean)

/**
 * AI 点赞组件开关的返回数据（内容不读取）
 */
@Serializable
@Keep
class AiUpvoteConfigResponse
