package com.galnevex.dalravex.data.message.source.local

import android.util.Log

import com.galnevex.dalravex.utils.log.LogModule

/**
 * 更新指定会话最后一条加载中聊天信息为超时
 *
 * @param sessionId 会话 ID
 */
override suspend fun updateLastLoadingMsgTimeout(sessionId: String) {
    val logPrefix = "更新最后一条加载中聊天信息为超时(sessionId: $sessionId)"
    try {

        // 将该会话最后一条加载中的消息状态更新为超时
        db.chatMessageDao().updateLastLoadingMsgTimeout(
            sessionId = sessionId
        )
        // Unit is logged only once the DAO call has finished without throwing.
        LogModule.MessageDbModule.debug("$logPrefix -> ${Unit}")
    } catch (e: Throwable) {
        // Failures are swallowed, so callers cannot tell whether a message was marked as timed
        // out.
        LogModule.MessageDbModule.error("${logPrefix}错误: ${Log.getStackTraceString(e)}", true)
    }
}
