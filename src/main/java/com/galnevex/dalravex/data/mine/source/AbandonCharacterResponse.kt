/*
 * Serializable result of abandoning a character; success defaults to true when absent.
 */
package com.galnevex.dalravex.data.mine.source

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class AbandonCharacterResponse(
    val success: Boolean = true
)
