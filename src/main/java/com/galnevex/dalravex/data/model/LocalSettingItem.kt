package com.galnevex.dalravex.data.model

import annotation.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * 本地配置项
 */
@Serializable
@KeepAnnotation
data class LocalSettingItem(val type: LocalSettingType,
    val title: String = type.defaultTitle,
    val description: String? = null,
    val url: String? = null,
    )
