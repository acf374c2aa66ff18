/*
 * JSON body for a profile edit; all fields are nullable and default to null.
 */
package com.galnevex.dalravex.data.profile.source.remote

import kotlinx.serialization.Serializable

@Serializable
data class UserProfileUpdateRequest(
    val nickname: String? = null,
    val gender: Int? = null,
    val avatar: String? = null
)
