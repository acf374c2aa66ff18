/*
 * Serializable model id and name pair; absent fields decode as 0 and an empty name.
 */
package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class ModelInfo(
    val llmId: Int = 0,
    val llmName: String = "",
)
