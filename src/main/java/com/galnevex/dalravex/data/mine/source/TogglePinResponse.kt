package com.galnevex.dalravex.data.mine.source

import keep.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * 置顶/取消置顶响应
 */
@Serializable
@KeepAnnotation
data class TogglePinResponse(
    val success: Boolean = true
)
