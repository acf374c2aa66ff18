package com.galnevex.dalravex.data.model

import kotlinx.serialization.Serializable
import androidx.annotation.Keep

/**
 * 最新消息数据类
 */
@Keep
@Serializable
data class LatestMessageVO(
    val msgId: Long,//消息id
    val strMsgId: String,//字符串消息id
    val localMsgId: Long,//客户端逻辑ID
    val userId: Long,//	用户id
    val characterId: Long,//角色id
    val sessionId: String,//session id
    val content: String,//消息内容
    val sendTime: Long,//发送时间
    val isRead: Boolean,//是否已读
    val msgType: Int,//消息类型
    val msgSubtype: Int,//消息子类型
    val direct: Int,//消息方向
    val relationId: Long? = null,
    val senderType: Int,//发消息的角色类型
    val status: Int,//消息状态
    val respond: Boolean,//是否有回复
    val upvote: Boolean,//是否赞
    val sourceType: Int//消息来源类型
)
