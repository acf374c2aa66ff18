package com.galnevex.dalravex.data.model

import annotations.KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * 角色标识信息
 */
@Serializable
@KeepAnnotation
data class CharacterInfo(
    val characterId: String = ""
)
