package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 置顶或取消置顶一个会话
 */
@Serializable
@Keep
data class PinSessionRequest(
    val sessionId: String,
    val isPinned: Boolean
)
