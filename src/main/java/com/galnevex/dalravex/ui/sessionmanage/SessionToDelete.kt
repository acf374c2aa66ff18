package com.galnevex.dalravex.ui.sessionmanage

/**
 * 描述： 用于临时存储待删除会话信息的数据类
 */
data class SessionToDelete(
    val sessionId: String, // 要删除的会话ID
    val isInProgress: Boolean // 标记该会话是否正在进行中
)
