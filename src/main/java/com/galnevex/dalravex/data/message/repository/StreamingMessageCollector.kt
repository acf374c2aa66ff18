/*
 * Applies streamed content updates for one session as they are collected: each event replaces the
 * message's stored content, status and local status in the database, then in the in-memory message
 * source if present, and a finished event ends streaming for that message.
 */
package com.galnevex.dalravex.data.message.repository

import com.galnevex.dalravex.data.message.util.StreamingMessageProxy
import com.galnevex.dalravex.data.message.util.updateMessageContent
import com.galnevex.dalravex.utils.DeviceUtil
import com.galnevex.dalravex.utils.log.LogModule
import kotlinx.coroutines.flow.FlowCollector

/**
 * 负责收集流式消息更新并落库与刷新 UI
 */
class StreamingMessageCollector(
    private val sessionId: String,
    private val repository: MessageRepositoryImpl
) : FlowCollector<StreamingMessageProxy.ContentUpdateEvent> {
    /**
     * Each emit suspends until both writes finish, so events are applied in the order they are
     * collected.
     */
    override suspend fun emit(it: StreamingMessageProxy.ContentUpdateEvent) {
        processChunk(it)
    }

    private suspend fun processChunk(it: StreamingMessageProxy.ContentUpdateEvent) {
        LogModule.MessageCenter.debug(
                "StreamingMessageProxy::flow($sessionId, 采样${DeviceUtil.getStreamingSampleRate()}ms) -> (${it.msgId}) ${it.content}"
            )
            // 仅调用一次更新（事件内容为目前为止的完整内容，直接覆盖）
            repository.localDataSource.updateMessageContent(
                sessionId = sessionId,
                msgId = it.msgId,
                replace = true,
                content = it.content,
                status = it.status,
                localStatus = it.localStatus
            )
            // 内存点位更新
            repository.getMessageSource(sessionId)?.updateMessageContent(
                sessionId,
                it.msgId,
                true,
                it.content,
                it.status,
                it.localStatus
            )
            // Finishing runs after both writes, so the final content is stored before streaming
            // for that msgId ends.
            if (it.finished) {
                repository.finishStreamingMessage(it.msgId)
            }
    }
}
