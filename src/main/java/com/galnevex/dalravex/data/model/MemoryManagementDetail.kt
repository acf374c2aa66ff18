/*
 * Serializable memory-count record; missing fields decode to defaults: null link, no trial,
 * maximum 100, current 0.
 */
package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class MemoryManagementDetail(
    val h5Link: String? = null,
    val isFreeTrial: Boolean = false,
    val maxMemoryCount: Int = 100,
    val currentMemoryCount: Int = 0,
)
