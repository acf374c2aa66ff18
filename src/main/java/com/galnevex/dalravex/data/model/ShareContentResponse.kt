package com.galnevex.dalravex.data.model

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from the payload decode to empty strings or an empty
 * list.
 */
@Serializable
@Keep
data class ShareContentResponse(
    val appLogo: String = "",
    val author: String = "",
    val characterImage: String = "",
    val description: String = "",
    val downloadQrCode: String = "",
    val name: String = "",
    val tag: String = "",
    val tagForRed: String = "",
    val title: String = "",
    val tagList: List<String> = emptyList()
)
