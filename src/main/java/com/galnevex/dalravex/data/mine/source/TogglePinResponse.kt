package com.galnevex.dalravex.data.mine.source

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 置顶/取消置顶响应
 */
@Serializable
@Keep
data class TogglePinResponse(
    val success: Boolean = true
)
