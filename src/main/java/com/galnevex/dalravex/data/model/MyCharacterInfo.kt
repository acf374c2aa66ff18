/*
 * Holds one character's profile, counters and pin state as a serializable record that code
 * shrinking keeps intact.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable
import androidx.annotation.Keep

/**
 * When decoding, only characterId is required; every other field falls back to its default, so
 * pinnedOrder stays null when absent.
 */
@Serializable
@Keep
data class MyCharacterInfo(
    val characterId: Long,
    val nickname: String = "",
    val gender: Int = 0,
    val avatar: String = "",                    // 头像URL
    val imageUrl: String = "",                  // 图片URL
    val openDescription: String = "",
    val tags: List<String> = emptyList(),
    val chatCount: Long = 0,
    val status: Int = 0,
    val pinStatus: Int = 0,
    val pinnedOrder: Int? = null,
    val createdAt: Long = 0,
    val author: String = "",
    val qualityScore: Int = 0,
    val isRecommended: Boolean = false,
)
