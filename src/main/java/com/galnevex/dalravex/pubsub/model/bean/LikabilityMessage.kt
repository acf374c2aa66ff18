/*
 * Serializable, shrinker-kept data class holding a session's likability score before and after a
 * change, its stage names and progress, and a timestamp.
 */
package com.galnevex.dalravex.pubsub.model.bean

import androidx.annotation.Keep as KeepAnnotation
import kotlinx.serialization.Serializable

/**
 * 亲密度更新消息体
 */
@Serializable
@KeepAnnotation
data class LikabilityMessage(
    val sessionId: String,
    val currentScore: Long,
    val scoreChange: Int,
    val previousScore: Long,
    val previousStageName: String,
    val currentStageName: String,
    val currentStageProgress: Double,
    val stageChanged: Boolean,
    val timestamp: Long
) {
    companion object {
        /**
         * Being a companion constant, this name is not one of the serialized fields.
         */
        const val MESSAGE_NAME = "LikabilityMessage"
    }
}
