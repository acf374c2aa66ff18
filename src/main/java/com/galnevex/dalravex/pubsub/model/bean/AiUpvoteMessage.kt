/*
 * Carries an upvote event for one message in a session, serialized by kotlinx.serialization and
 * kept from removal or renaming during shrinking.
 */
package com.galnevex.dalravex.pubsub.model.bean

import kotlinx.serialization.Serializable
import androidx.annotation.Keep as KeepAnnotation

/**
 * 点赞消息
 */
@Serializable
@KeepAnnotation
data class AiUpvoteMessage(
    /** 是否展示动画 */
    val showAnimation: Boolean,
    /** 消息id */
    val msgId: Long,
    /** 会话id */
    val sessionId: String
) {
    companion object {
        /**
         * Compile-time constant name for this message type, readable without an instance.
         */
        const val MESSAGE_NAME = "AiUpvoteMessage"
    }
}
