/*
 * Serializable request body listing character ids to fetch in one call.
 */
package com.galnevex.dalravex.data.role.source.remote

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class BatchRoleInfoRequest(
    val characterIds: List<Long>
)
