/*
 * Describes a push message decoded by kotlinx.serialization: the JSON keys bid and nType fill
 * bizId and type, and absent keys take the zero, empty or false defaults.
 */
package com.galnevex.dalravex.utils.push

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import androidx.annotation.Keep

/**
 * Every field is nullable, so an explicit JSON null gives null rather than the default value.
 */
@Keep
@Serializable
data class PushModel(
    val pushId: Long? = 0,
    @SerialName("bid")
    val bizId: Long? = 0,
    val msgId: String? = "",
    @SerialName("nType")
    val type: Int? = 0,
    val title: String? = "",
    val intro: String? = "",
    val message: String? = "",
    val messageType: Int? = 0,
    val url: String? = "",
    val directLanding: Int? = 0,
    val channelJumpOver: Boolean? = false,
    val sendTime: Long? = 0,
)
