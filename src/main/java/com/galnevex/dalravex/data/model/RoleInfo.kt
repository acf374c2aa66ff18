/*
 * Serializable, immutable profile record for one character.
 */
package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Decoding requires only characterId; missing fields take their defaults.
 */
@Serializable
@Keep
data class RoleInfo(
    val characterId: Long,
    val nickname: String = "",
    val gender: Int = 0,
    val avatar: String = "",
    val imageUrl: String = "",
    val status: Int = 0
)
