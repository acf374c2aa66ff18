package com.galnevex.dalravex.pubsub.model.bean

/**
 * 消息内容归属：自己发送 / AI 回复 / 系统消息
 */
enum class ChatMessageContentType { MINE_MSG, AI_MSG, SYSTEM_MSG }
