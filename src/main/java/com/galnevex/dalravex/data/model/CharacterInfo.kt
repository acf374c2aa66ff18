package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 角色标识信息
 */
@Serializable
@Keep
data class CharacterInfo(
    val characterId: String = ""
)
