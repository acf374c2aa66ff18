package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 本地配置项
 */
@Serializable
@Keep
data class LocalSettingItem(val type: LocalSettingType,
    val title: String = type.label,
    val description: String? = null,
    val url: String? = null,
    )
