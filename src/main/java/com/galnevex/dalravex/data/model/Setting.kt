/*
 * Serializable entry holding an index, text and url, kept through code shrinking by @Keep.
 */
package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Setting(
    val index: Int,
    val text: String,
    val url: String
)
