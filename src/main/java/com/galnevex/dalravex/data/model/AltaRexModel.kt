/*
 * Serializable record; no field has a default, so decoding needs every key.
 */
package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable

@Serializable
data class AltaRexModel(
    val id: String,
    val llmName: String,
    val description: String,
    val chatPoints: String,
    val selected: Boolean,
)
