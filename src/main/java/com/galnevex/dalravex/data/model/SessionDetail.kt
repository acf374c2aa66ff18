package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable
import marker.KeepAnnotation

/** 会话详情 */
@Serializable
@KeepAnnotation
data class SessionDetail(
    val identify: UserIdentify = UserIdentify(),
    val modelInfo: ModelInfo = ModelInfo(),
    val character: CharacterInfo = CharacterInfo(),
    val inspirationReplies: List<String>? = null,
    val showInteractionSwitch: Boolean = false,
    val interactionEnabled: Boolean = false,
    val likabilityInfo: FavorabilityInfo? = null
)
