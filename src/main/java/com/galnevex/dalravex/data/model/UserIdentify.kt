/*
 * Serializable user record whose defaults let partially filled data decode.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserIdentify(
    val id: Long = 0,
    val name: String = "",
    val gender: Int = 0,
    val desc: String? = null
)
