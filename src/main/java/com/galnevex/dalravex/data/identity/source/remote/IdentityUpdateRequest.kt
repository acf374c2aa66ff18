/*
 * JSON body for an identity update, where gender, avatar and desc default to null.
 */
package com.galnevex.dalravex.data.identity.source.remote

import kotlinx.serialization.Serializable

@Serializable
data class IdentityUpdateRequest(
    val id: Long,
    val name: String,
    val gender: Int? = null,
    val avatar: String? = null,
    val desc: String? = null,
)
